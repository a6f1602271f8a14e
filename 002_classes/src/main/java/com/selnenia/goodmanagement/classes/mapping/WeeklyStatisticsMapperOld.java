/*
 * Builds weekly statistics view models from API DTOs, and turns an edited week back into an
 * EditStatisticWeekRequest. Chart-style data arrives as parallel lists indexed by week. Full week
 * DTOs carry totals, a state, statistics and per-day lists, which are mapped through the
 * statistics and daily mappers.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.statistics.StatisticsDataDtoOld;
import com.selnenia.goodmanagement.api.contracts.statistics.WeeklyStatisticsDtoOld;
import com.selnenia.goodmanagement.api.enums.WeekDay;
import com.selnenia.goodmanagement.api.requests.statistics.EditStatisticWeekRequest;
import com.selnenia.goodmanagement.classes.helpers.DateHelper;
import com.selnenia.goodmanagement.classes.models.statistics.WeeklyStatisticsViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class WeeklyStatisticsMapperOld
{
	/**
	 * The labels list sets how many weeks are built, so the actual and quota lists must be at
	 * least as long or get throws IndexOutOfBoundsException. A null entry leaves that week's
	 * default. For example, labels for three weeks with actual [5, null, 7] leave the second
	 * week's actual unset.
	 */
	public static List<WeeklyStatisticsViewModel> toModel(StatisticsDataDtoOld dto)
	{
		var models = new ArrayList<WeeklyStatisticsViewModel>(dto.getLabels()
																	.size());
		for (int i = 0; i < dto.getLabels()
								.size(); i++)
		{
			var week = new WeeklyStatisticsViewModel();
			if (dto.getActual()
							.get(i) != null)
			{
				week.setActual(dto.getActual()
									.get(i));
			}
			if (dto.getQuota()
							.get(i) != null)
			{
				week.setQuota(dto.getQuota()
									.get(i));
			}
			week.setWeekEnd(dto.getLabels()
								.get(i));
			// The week number is derived from the week-end label rather than taken from the DTO.
			week.setWeekNumber(DateHelper.getWeekNumber(week.getWeekEnd(), WeekDay.Thursday));
			models.add(week);
		}

		return models;
	}

	/**
	 * Week number and state are copied as sent. Nested statistics and daily lists are mapped only
	 * when present.
	 */
	public static WeeklyStatisticsViewModel toModel(WeeklyStatisticsDtoOld dto)
	{
		var model = new WeeklyStatisticsViewModel();

		if (dto.getActual() != null)
		{
			model.setActual(dto.getActual());
		}
		if (dto.getQuota() != null)
		{
			model.setQuota(dto.getQuota());
		}
		model.setWeekEnd(dto.getWeekEnd());
		model.setWeekNumber(dto.getWeekNumber());
		model.setState(dto.getState());
		if (dto.getStatistics() != null)
		{
			model.setStatistics(StatisticsMapperOld.toModel(dto.getStatistics()));
		}
		if (dto.getDailyStatistics() != null)
		{
			model.setDailyStatistics(FXCollections.observableArrayList(DailyStatisticsMapperOld.toModel(dto.getDailyStatistics())));
		}

		return model;
	}

	public static List<WeeklyStatisticsViewModel> toModel(List<WeeklyStatisticsDtoOld> listDto)
	{
		var listModel = new ArrayList<WeeklyStatisticsViewModel>(listDto.size());

		for (WeeklyStatisticsDtoOld dto : listDto)
		{
			listModel.add(toModel(dto));
		}

		return listModel;
	}

	/**
	 * The week totals go into the sum fields, and the data lists are rebuilt from the daily
	 * statistics.
	 */
	public static EditStatisticWeekRequest toEditWeekRequest(WeeklyStatisticsViewModel model)
	{
		var request = new EditStatisticWeekRequest();

		request.setSumQuota(model.getQuota());
		request.setSumActual(model.getActual());
		request.setData(new StatisticsDataDtoOld());
		request.getData()
				.setQuota(new ArrayList<>());
		request.getData()
				.setActual(new ArrayList<>());

		// Reads exactly seven days, indices 0 to 6. Fewer than seven daily entries throw
		// IndexOutOfBoundsException, and any extras are ignored. Index i in both lists refers to
		// the same day.
		for (int i = 0; i < 7; i++)
		{
			request.getData()
					.getQuota()
					.add(model.getDailyStatistics()
							.get(i)
							.getQuota());
			request.getData()
					.getActual()
					.add(model.getDailyStatistics()
							.get(i)
							.getActual());
		}

		return request;
	}
}
