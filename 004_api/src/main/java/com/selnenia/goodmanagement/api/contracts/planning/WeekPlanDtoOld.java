/*
 * Describes a weekly plan as a Gson-mapped bean: an id, a from/to date span, and two terminal
 * references, one for the responsible party and one for the plan's terminal.
 */
package com.selnenia.goodmanagement.api.contracts.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.contracts.terminal.TerminalDtoOld;

import java.time.LocalDate;

@Deprecated
public class WeekPlanDtoOld {
    /**
     * Primitive, so an absent Id key reads 0.
     */
    @SerializedName(value = "Id", alternate = "id")
    private int id;

    /**
     * The span is stored as two independent dates; nothing checks that to is not before from or
     * that they are a week apart, and a missing key leaves null.
     */
    @SerializedName(value = "From", alternate = "from")
    private LocalDate from;

    @SerializedName(value = "To", alternate = "to")
    private LocalDate to;

    @SerializedName(value = "Responsible", alternate = "responsible")
    private TerminalDtoOld responsible;

    @SerializedName(value = "Terminal", alternate = "terminal")
    private TerminalDtoOld terminal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public TerminalDtoOld getTerminal() {
        return terminal;
    }

    public void setTerminal(TerminalDtoOld terminal) {
        this.terminal = terminal;
    }

    public TerminalDtoOld getResponsible() {
        return responsible;
    }

    public void setResponsible(TerminalDtoOld responsible) {
        this.responsible = responsible;
    }
}
