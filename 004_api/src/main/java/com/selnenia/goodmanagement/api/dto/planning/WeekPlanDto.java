/*
 * Holds a week plan: a numeric id, a from and to date pair, a TerminalWeekPlanShortDto as
 * responsible and a TerminalWeekPlanDto as terminal, all mapped to JSON by @SerializedName.
 */
package com.selnenia.goodmanagement.api.dto.planning;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalWeekPlanShortDto;

import java.time.LocalDate;

public class WeekPlanDto {
    /**
     * Primitive int, so a missing id reads as 0.
     */
    @SerializedName("id")
    private int id;

    /**
     * Gson ships no built-in adapter for LocalDate, so the JSON form of to and from depends on how
     * the Gson instance is set up; the class does not check that from precedes to.
     */
    @SerializedName("to")
    private LocalDate to;

    @SerializedName("from")
    private LocalDate from;

    @SerializedName("responsible")
    private TerminalWeekPlanShortDto responsible;

    @SerializedName("terminal")
    private TerminalWeekPlanDto terminal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LocalDate getTo() {
        return to;
    }

    public void setTo(LocalDate to) {
        this.to = to;
    }

    public LocalDate getFrom() {
        return from;
    }

    public void setFrom(LocalDate from) {
        this.from = from;
    }

    public TerminalWeekPlanShortDto getResponsible() {
        return responsible;
    }

    public void setResponsible(TerminalWeekPlanShortDto responsible) {
        this.responsible = responsible;
    }

    public TerminalWeekPlanDto getTerminal() {
        return terminal;
    }

    public void setTerminal(TerminalWeekPlanDto terminal) {
        this.terminal = terminal;
    }
}
