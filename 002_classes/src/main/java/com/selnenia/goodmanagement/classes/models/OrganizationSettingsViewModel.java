/*
 * Holds an organization's settings as JavaFX properties for binding. The settings are the terminal
 * id, the end of the week as a day and a time string, two CommunicationTimeSpan thresholds after
 * which a document counts as urgent or outdated, the date display format, and whether a disk
 * storage is attached. Every object property starts null and the boolean starts false. Each getter
 * reads, and each setter writes, the same property its accessor returns, so bound controls follow
 * setter calls.
 */
package com.selnenia.goodmanagement.classes.models;

import com.selnenia.goodmanagement.api.enums.DateDisplayFormat;
import com.selnenia.goodmanagement.api.enums.WeekDay;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class OrganizationSettingsViewModel
{
    /**
     * A boxed Integer, so the id can be absent; it starts null.
     */
    private final Property<Integer> terminalId = new SimpleObjectProperty<>();
    private final Property<WeekDay> endOfWeekDay = new SimpleObjectProperty<>();
    /**
     * The time is kept as free text; nothing in this class parses or validates it.
     */
    private final Property<String> endOfWeekTime = new SimpleObjectProperty<>();
    /**
     * The urgent and outdated thresholds are independent values; nothing here checks how they
     * compare.
     */
    private final Property<CommunicationTimeSpan> documentBecomesUrgentAfter = new SimpleObjectProperty<>();
    private final Property<CommunicationTimeSpan> documentBecomesOutdatedAfter = new SimpleObjectProperty<>();
    private final Property<DateDisplayFormat> dateDisplayFormat = new SimpleObjectProperty<>();
    private final BooleanProperty yandexDiskAttached = new SimpleBooleanProperty();

    public Property<Integer> terminalIdProperty()
    {
        return terminalId;
    }
    /**
     * Unboxes the property value, so calling this before setTerminalId throws
     * NullPointerException; read terminalIdProperty instead where the id may still be unset.
     */
    public int getTerminalId()
    {
        return terminalId.getValue();
    }
    public void setTerminalId(int terminalId)
    {
        this.terminalId.setValue(terminalId);
    }
    
    public Property<WeekDay> endOfWeekDayProperty()
    {
        return endOfWeekDay;
    }
    public WeekDay getEndOfWeekDay()
    {
        return endOfWeekDay.getValue();
    }
    public void setEndOfWeekDay(WeekDay endOfWeekDay)
    {
        this.endOfWeekDay.setValue(endOfWeekDay);
    }
    
    public Property<String> endOfWeekTimeProperty()
    {
        return endOfWeekTime;
    }
    public String getEndOfWeekTime()
    {
        return endOfWeekTime.getValue();
    }
    public void setEndOfWeekTime(String endOfWeekTime)
    {
        this.endOfWeekTime.setValue(endOfWeekTime);
    }
    
    public Property<CommunicationTimeSpan> documentBecomesUrgentAfterProperty()
    {
        return documentBecomesUrgentAfter;
    }
    public CommunicationTimeSpan getDocumentBecomesUrgentAfter()
    {
        return documentBecomesUrgentAfter.getValue();
    }
    public void setDocumentBecomesUrgentAfter(CommunicationTimeSpan organizationId)
    {
        this.documentBecomesUrgentAfter.setValue(organizationId);
    }
    
    public Property<CommunicationTimeSpan> documentBecomesOutdatedAfterProperty()
    {
        return documentBecomesOutdatedAfter;
    }
    public CommunicationTimeSpan getDocumentBecomesOutdatedAfter()
    {
        return documentBecomesOutdatedAfter.getValue();
    }
    public void setDocumentBecomesOutdatedAfter(CommunicationTimeSpan organizationId)
    {
        this.documentBecomesOutdatedAfter.setValue(organizationId);
    }
    
    public Property<DateDisplayFormat> dateDisplayFormatProperty()
    {
        return dateDisplayFormat;
    }
    public DateDisplayFormat getDateDisplayFormat()
    {
        return dateDisplayFormat.getValue();
    }
    public void setDateDisplayFormat(DateDisplayFormat weekDay)
    {
        this.dateDisplayFormat.setValue(weekDay);
    }
    
    public BooleanProperty yandexDiskAttachedProperty()
    {
        return yandexDiskAttached;
    }
    public boolean isYandexDiskAttached()
    {
        return yandexDiskAttached.get();
    }
    public void setYandexDiskAttached(boolean yandexDiskAttached)
    {
        this.yandexDiskAttached.set(yandexDiskAttached);
    }
}
