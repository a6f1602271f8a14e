/*
 * Copies statistic, terminal and user DTO data onto existing view model objects, updating the
 * given target instead of building a new one. Each single-object method returns the target
 * unchanged when the DTO is null. Otherwise it overwrites the scalar fields and rebuilds or clears
 * nested terminals and users through fromTerminalStatisticDtoToModel and fromUserShortDtoToModel.
 * Organization ids and bare terminal ids go through BasicMapper, while weekly data goes through
 * WeeklyStatisticsMapper. The list methods clear the target list and refill it by calling a
 * toModel overload once per source element, in source order.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.statistic.StatisticDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticInspectionDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticOrganizationDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticResponsibleDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticSaveDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticShortDto;
import com.selnenia.goodmanagement.api.dto.statistic.StatisticWeekPlanDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalStatisticDto;
import com.selnenia.goodmanagement.api.dto.user.UserShortDto;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.staff.UserViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.StatisticViewModel;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class StatisticMapperImpl implements StatisticMapper {

    /**
     * Shared singleton mapper instances, read once per StatisticMapperImpl object; nested
     * organization, terminal-id and weekly conversions in this class go only through these two.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final WeeklyStatisticsMapper weeklyStatisticsMapper = WeeklyStatisticsMapper.INSTANCE;

    /**
     * Full update from a StatisticDto: organization is built from its id, responsible and creator
     * are updated as nested terminal objects, and the weekly list is built from both the weekly
     * and daily parts of the DTO.
     */
    @Override
    public StatisticViewModel fromStatisticDtoToModel(StatisticViewModel target, StatisticDto statisticDTO) {
        if (statisticDTO == null) {
            return target;
        }

        target.setOrganization(
                basicMapper.toOrganizationModel(statisticDTO.getOrganizationId())
        );
        // An existing responsible object is reused and updated in place, so any other code holding
        // that TerminalViewModel sees the new id, name and user. A new one is made only when the
        // target has none, and a null in the DTO clears the field. For example, a target whose
        // responsible has id 3 and a DTO responsible with id 7 ends with the same object now
        // holding id 7.
        if (statisticDTO.getResponsible() != null) {
            if (target.getResponsible() == null) {
                target.setResponsible(new TerminalViewModel());
            }
            this.fromTerminalStatisticDtoToModel(target.getResponsible(), statisticDTO.getResponsible());
        } else {
            target.setResponsible(null);
        }
        // Creator follows the same reuse, create or clear rule as responsible.
        if (statisticDTO.getCreator() != null) {
            if (target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            this.fromTerminalStatisticDtoToModel(target.getCreator(), statisticDTO.getCreator());
        } else {
            target.setCreator(null);
        }
        target.setId(statisticDTO.getId());
        target.setName(statisticDTO.getName());
        target.setType(statisticDTO.getType());
        target.setDescription(statisticDTO.getDescription());
        target.setReversed(statisticDTO.isReversed());
        target.setResponsibleCanEditQuota(statisticDTO.isResponsibleCanEditQuota());
        target.setCreated(statisticDTO.getCreated());
        target.setMaxOy(statisticDTO.getMaxOy());
        target.setMinOy(statisticDTO.getMinOy());
        target.setIco(statisticDTO.isIco());
        // A null ordinal leaves the target's current ordinal as it was, whereas the other fields
        // copied here are overwritten unconditionally, even with null.
        if (statisticDTO.getIcoOrdinal() != null) {
            target.setIcoOrdinal(statisticDTO.getIcoOrdinal());
        }
        target.setFirstWeekend(statisticDTO.getFirstWeekend());
        target.setLastWeekend(statisticDTO.getLastWeekend());
        target.setStatus(statisticDTO.getStatus());
        // setWeekly receives whatever mapWeeks returns, so the previous list reference is replaced
        // rather than the old list being edited.
        target.setWeekly(
                weeklyStatisticsMapper.mapWeeks(statisticDTO.getWeekly(),
                        statisticDTO.getDaily()
                )
        );
        return target;
    }

    /**
     * Inspection DTOs carry only ids for organization, creator and responsible, so all three are
     * built by BasicMapper from those ids instead of being updated in place; first and last
     * weekend are not copied by this method.
     */
    @Override
    public StatisticViewModel fromStatisticInspectionDtoToModel(StatisticViewModel target, StatisticInspectionDto statisticInspectionDTO) {
        if (statisticInspectionDTO == null) {
            return target;
        }

        target.setOrganization(
                basicMapper.toOrganizationModel(statisticInspectionDTO.getOrganizationId())
        );
        target.setCreator(
                basicMapper.toTerminalModel(statisticInspectionDTO.getCreatorId())
        );
        target.setResponsible(
                basicMapper.toTerminalModel(statisticInspectionDTO.getResponsibleId())
        );
        target.setId(statisticInspectionDTO.getId());
        target.setName(statisticInspectionDTO.getName());
        target.setType(statisticInspectionDTO.getType());
        target.setDescription(statisticInspectionDTO.getDescription());
        target.setReversed(statisticInspectionDTO.isReversed());
        target.setResponsibleCanEditQuota(statisticInspectionDTO.isResponsibleCanEditQuota());
        target.setCreated(statisticInspectionDTO.getCreated());
        target.setMaxOy(statisticInspectionDTO.getMaxOy());
        target.setMinOy(statisticInspectionDTO.getMinOy());
        target.setIco(statisticInspectionDTO.isIco());
        if (statisticInspectionDTO.getIcoOrdinal() != null) {
            target.setIcoOrdinal(statisticInspectionDTO.getIcoOrdinal());
        }
        target.setStatus(statisticInspectionDTO.getStatus());
        target.setWeekly(
                weeklyStatisticsMapper.mapWeeks(statisticInspectionDTO.getWeekly(),
                        statisticInspectionDTO.getDaily()
                )
        );
        return target;
    }

    /**
     * Organization DTOs carry no organization id or creator here, so those target fields keep
     * their current values; only responsible and weekly are handled as nested data.
     */
    @Override
    public StatisticViewModel fromStatisticOrganizationDtoToModel(StatisticViewModel target, StatisticOrganizationDto statisticDTO) {
        if (statisticDTO == null) {
            return target;
        }

        if (statisticDTO.getResponsible() != null) {
            if (target.getResponsible() == null) {
                target.setResponsible(new TerminalViewModel());
            }
            this.fromTerminalStatisticDtoToModel(target.getResponsible(), statisticDTO.getResponsible());
        } else {
            target.setResponsible(null);
        }
        target.setId(statisticDTO.getId());
        target.setName(statisticDTO.getName());
        target.setType(statisticDTO.getType());
        target.setDescription(statisticDTO.getDescription());
        target.setReversed(statisticDTO.isReversed());
        target.setResponsibleCanEditQuota(statisticDTO.isResponsibleCanEditQuota());
        // When the target already has a weekly list, its contents are replaced in place, so the
        // same ObservableList instance and any listeners registered on it receive the change; a
        // null mapping result drops the list entirely. Without an existing list, a null result
        // leaves weekly null and a non-null one becomes the target's list.
        if (target.getWeekly() != null) {
            ObservableList<WeeklyStatisticsViewModel> weekly = weeklyStatisticsMapper.fromStatisticDataDtoToWeeklyObservable(statisticDTO.getWeekly());
            if (weekly != null) {
                target.getWeekly().clear();
                target.getWeekly().addAll(weekly);
            } else {
                target.setWeekly(null);
            }
        } else {
            ObservableList<WeeklyStatisticsViewModel> weekly = weeklyStatisticsMapper.fromStatisticDataDtoToWeeklyObservable(statisticDTO.getWeekly());
            if (weekly != null) {
                target.setWeekly(weekly);
            }
        }
        target.setCreated(statisticDTO.getCreated());
        target.setMaxOy(statisticDTO.getMaxOy());
        target.setMinOy(statisticDTO.getMinOy());
        target.setIco(statisticDTO.isIco());
        if (statisticDTO.getIcoOrdinal() != null) {
            target.setIcoOrdinal(statisticDTO.getIcoOrdinal());
        }
        target.setStatus(statisticDTO.getStatus());
        return target;
    }

    /**
     * Same id-based approach as the inspection mapping: organization, creator and responsible are
     * built from ids, and weekly comes from mapWeeks together with the daily data.
     */
    @Override
    public StatisticViewModel fromStatisticResponsibleDtoToModel(StatisticViewModel target, StatisticResponsibleDto model) {
        if (model == null) {
            return target;
        }

        target.setOrganization(
                basicMapper.toOrganizationModel(model.getOrganizationId())
        );
        target.setCreator(
                basicMapper.toTerminalModel(model.getCreatorId())
        );
        target.setResponsible(
                basicMapper.toTerminalModel(model.getResponsibleId())
        );
        target.setId(model.getId());
        target.setName(model.getName());
        target.setType(model.getType());
        target.setDescription(model.getDescription());
        target.setReversed(model.isReversed());
        target.setResponsibleCanEditQuota(model.isResponsibleCanEditQuota());
        target.setCreated(model.getCreated());
        target.setMaxOy(model.getMaxOy());
        target.setMinOy(model.getMinOy());
        target.setIco(model.isIco());
        if (model.getIcoOrdinal() != null) {
            target.setIcoOrdinal(model.getIcoOrdinal());
        }
        target.setStatus(model.getStatus());
        target.setWeekly(
                weeklyStatisticsMapper.mapWeeks(model.getWeekly(),
                        model.getDaily()
                )
        );
        return target;
    }

    /**
     * Updates responsible and creator in place like fromStatisticDtoToModel, but copies no
     * organization, ico ordinal, weekend or weekly data, so those keep whatever the target already
     * held.
     */
    @Override
    public StatisticViewModel fromStatisticSaveDtoToModel(StatisticViewModel target, StatisticSaveDto statisticDTO) {
        if (statisticDTO == null) {
            return target;
        }

        if (statisticDTO.getResponsible() != null) {
            if (target.getResponsible() == null) {
                target.setResponsible(new TerminalViewModel());
            }
            this.fromTerminalStatisticDtoToModel(target.getResponsible(), statisticDTO.getResponsible());
        } else {
            target.setResponsible(null);
        }
        if (statisticDTO.getCreator() != null) {
            if (target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            this.fromTerminalStatisticDtoToModel(target.getCreator(), statisticDTO.getCreator());
        } else {
            target.setCreator(null);
        }
        target.setId(statisticDTO.getId());
        target.setName(statisticDTO.getName());
        target.setType(statisticDTO.getType());
        target.setDescription(statisticDTO.getDescription());
        target.setReversed(statisticDTO.isReversed());
        target.setResponsibleCanEditQuota(statisticDTO.isResponsibleCanEditQuota());
        target.setCreated(statisticDTO.getCreated());
        target.setMaxOy(statisticDTO.getMaxOy());
        target.setMinOy(statisticDTO.getMinOy());
        target.setIco(statisticDTO.isIco());
        target.setStatus(statisticDTO.getStatus());
        return target;
    }

    /**
     * Only id and name are copied; every other field of the target is left as it was.
     */
    @Override
    public StatisticViewModel fromStatisticShortDtoToModel(StatisticViewModel target, StatisticShortDto shortModel) {
        if (shortModel == null) {
            return target;
        }
        target.setId(shortModel.getId());
        target.setName(shortModel.getName());
        return target;
    }

    /**
     * Week plan update covering id, name, reversed flag, created date and the weekly list, which
     * is converted by fromTerminalLevelFullDtoToModel.
     */
    @Override
    public StatisticViewModel fromStatisticWeekPlanDtoToModel(StatisticViewModel target, StatisticWeekPlanDto plan) {
        if (plan == null) {
            return target;
        }

        target.setId(plan.getId());
        target.setName(plan.getName());
        target.setReversed(plan.isReversed());
        // Same in-place rule as in the organization mapping: an existing list keeps its identity,
        // a null result removes it, and a missing list is set only when the result is non-null.
        if (target.getWeekly() != null) {
            ObservableList<WeeklyStatisticsViewModel> weekly = weeklyStatisticsMapper.fromTerminalLevelFullDtoToModel(plan.getWeekly());
            if (weekly != null) {
                target.getWeekly().clear();
                target.getWeekly().addAll(weekly);
            } else {
                target.setWeekly(null);
            }
        } else {
            ObservableList<WeeklyStatisticsViewModel> weekly = weeklyStatisticsMapper.fromTerminalLevelFullDtoToModel(plan.getWeekly());
            if (weekly != null) {
                target.setWeekly(weekly);
            }
        }
        target.setCreated(plan.getCreated());
        return target;
    }

    /**
     * For a null source the target list is returned untouched, not cleared. Otherwise it is
     * emptied and gets one element per source entry, built by the matching toModel overload, so
     * three DTOs yield exactly three models in the same order.
     */
    @Override
    public List<StatisticViewModel> fromStatisticDtoToModel(List<StatisticViewModel> target, List<StatisticDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (StatisticDto statisticDTO : source) {
            target.add(this.toModel(statisticDTO));
        }

        return target;
    }

    /**
     * Same clear-and-refill pattern, with one toModel call per inspection DTO.
     */
    @Override
    public List<StatisticViewModel> fromStatisticInspectionDtoToModel(List<StatisticViewModel> target, List<StatisticInspectionDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (StatisticInspectionDto statisticInspectionDTO : source) {
            target.add(this.toModel(statisticInspectionDTO));
        }

        return target;
    }

    @Override
    public List<StatisticViewModel> fromStatisticOrganizationDtoToModel(List<StatisticViewModel> target, List<StatisticOrganizationDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (StatisticOrganizationDto statisticDTO : source) {
            target.add(this.toModel(statisticDTO));
        }

        return target;
    }

    @Override
    public List<StatisticViewModel> fromStatisticResponsibleDtoToModel(List<StatisticViewModel> target, List<StatisticResponsibleDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (StatisticResponsibleDto statistic : source) {
            target.add(this.toModel(statistic));
        }

        return target;
    }

    /**
     * A null statistics list returns the target as given; otherwise the previous contents are
     * discarded before refilling.
     */
    @Override
    public List<StatisticViewModel> fromStatisticSaveDtoToModel(List<StatisticViewModel> target, List<StatisticSaveDto> statistics) {
        if (statistics == null) {
            return target;
        }

        target.clear();
        for (StatisticSaveDto statisticSaveDTO : statistics) {
            target.add(this.toModel(statisticSaveDTO));
        }

        return target;
    }

    @Override
    public List<StatisticViewModel> fromStatisticShortDtoToModel(List<StatisticViewModel> target, List<StatisticShortDto> shortStatistics) {
        if (shortStatistics == null) {
            return target;
        }

        target.clear();
        for (StatisticShortDto statistic : shortStatistics) {
            target.add(this.toModel(statistic));
        }

        return target;
    }

    @Override
    public List<StatisticViewModel> fromStatisticWeekPlanDtoToModel(List<StatisticViewModel> target, List<StatisticWeekPlanDto> plans) {
        if (plans == null) {
            return target;
        }

        target.clear();
        for (StatisticWeekPlanDto plan : plans) {
            target.add(this.toModel(plan));
        }

        return target;
    }


    /**
     * Copies only the id and the three name parts; a null DTO leaves the user model unchanged.
     */
    @Override
    public UserViewModel fromUserShortDtoToModel(UserViewModel target, UserShortDto userShortDto) {
        if (userShortDto == null) {
            return target;
        }
        target.setId(userShortDto.getId());
        target.setFirstName(userShortDto.getFirstName());
        target.setLastName(userShortDto.getLastName());
        target.setMiddleName(userShortDto.getMiddleName());
        return target;
    }

    /**
     * Clears the target and then adds one model per user DTO through toModel; a null source
     * returns the target as given.
     */
    @Override
    public List<UserViewModel> fromUserShortDtoToModel(List<UserViewModel> target, List<UserShortDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (UserShortDto userShortDto : source) {
            target.add(this.toModel(userShortDto));
        }

        return target;
    }

    /**
     * Used by every statistic mapping here that carries nested terminal data. The nested user is
     * reused when present, created when missing and set to null when the DTO has no user,
     * mirroring how responsible and creator are handled.
     */
    @Override
    public TerminalViewModel fromTerminalStatisticDtoToModel(TerminalViewModel target, TerminalStatisticDto terminal) {
        if (terminal == null) {
            return target;
        }
        if (terminal.getUser() != null) {
            if (target.getUser() == null) {
                target.setUser(new UserViewModel());
            }
            this.fromUserShortDtoToModel(target.getUser(), terminal.getUser());
        } else {
            target.setUser(null);
        }
        target.setId(terminal.getId());
        target.setName(terminal.getName());
        return target;
    }

    /**
     * Each element goes through the one-argument fromTerminalStatisticDtoToModel overload rather
     * than toModel; a null list leaves the target untouched.
     */
    @Override
    public List<TerminalViewModel> fromTerminalStatisticDtoToModel(List<TerminalViewModel> target, List<TerminalStatisticDto> terminals) {
        if (terminals == null) {
            return target;
        }

        target.clear();
        for (TerminalStatisticDto user : terminals) {
            target.add(this.fromTerminalStatisticDtoToModel(user));
        }

        return target;
    }


}
