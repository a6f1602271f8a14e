/*
 * Gson-mapped data holder for an objective seen as the parent of another. It carries the
 * objective's id, name, number and level, plus a short performer reference. Each field is bound to
 * the JSON key named in its annotation, and the getters and setters only read and store the
 * fields.
 */
package com.selnenia.goodmanagement.api.dto.objective;

import com.google.gson.annotations.SerializedName;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalObjectiveShortDto;
import com.selnenia.goodmanagement.api.enums.TaskLevel;

public class ObjectiveParentDto {
    /**
     * Stays null when the JSON has no performer key, so callers reading it must check for that.
     */
    @SerializedName("performer")
    private TerminalObjectiveShortDto performer;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("number")
    private int number;

    @SerializedName("level")
    private TaskLevel level;

    public TerminalObjectiveShortDto getPerformer() {
        return performer;
    }

    public void setPerformer(TerminalObjectiveShortDto performer) {
        this.performer = performer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public TaskLevel getLevel() {
        return level;
    }

    public void setLevel(TaskLevel level) {
        this.level = level;
    }
}
