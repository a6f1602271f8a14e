package com.selnenia.goodmanagement.server.state;

import com.selnenia.goodmanagement.api.enums.StatisticStatus;
import com.selnenia.goodmanagement.api.enums.StatisticType;

import java.time.LocalDate;
import java.util.TreeMap;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * A statistic of an organisation: who answers for it (a terminal), how its values combine, its
 * place on the organisation's information centre (ICO), and the weeks entered for it by week end.
 */
public class Statistic extends Entity {
    public int tenantId;
    public int organizationId;
    public String name;
    public String description;
    public StatisticType type;
    public StatisticStatus status;
    /** The terminal (position) answering for the statistic. */
    public int responsibleId;
    /** The terminal that created it. */
    public int creatorId;
    public Double minOy;
    public Double maxOy;
    public boolean reversed;
    public boolean responsibleCanEditQuota;
    public LocalDate created;
    public boolean ico;
    public Integer icoOrdinal;
    /** Week end -> the week's values; only weeks that were created or entered are held. */
    public TreeMap<LocalDate, StatisticWeek> weeks = new TreeMap<>();
}
