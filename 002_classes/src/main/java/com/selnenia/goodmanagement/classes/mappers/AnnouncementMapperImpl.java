/*
 * Fills existing announcement view models from DTOs, passing terminal, channel, creator and date
 * conversion to the mappers held as fields. The single-item method updates the target in place and
 * returns it, so the caller passes an object it already holds, such as one resolved from storage
 * by the interface's default methods. Target must not be null, since its getters are called
 * straight away. The list method rebuilds the target list by sending every DTO through that
 * default path.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.announcements.AnnouncementDto;
import com.selnenia.goodmanagement.classes.models.AnnouncementViewModel;
import com.selnenia.goodmanagement.classes.models.ChannelViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class AnnouncementMapperImpl implements AnnouncementMapper
{
	private final BasicMapper basicMapper = BasicMapper.INSTANCE;
	private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;
	private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;

	/** from AnnouncementDto to AnnouncementViewModel */
	@Override
	public AnnouncementViewModel toModel(AnnouncementViewModel target, AnnouncementDto source)
	{
		// A null source leaves the target untouched and returns it.
		if ( source == null )
			return target;

		// When the target already has a recipients list, its contents are replaced so the same
		// list object stays in place for anyone holding it; a null mapping result sets the field
		// to null.
		if (target.getRecipients() != null)
		{
			ObservableList<TerminalViewModel> list = basicMapper.toTerminalModel(source.getTerminals());
			if ( list != null )
			{
				target.getRecipients().clear();
				target.getRecipients().addAll(list);
			}
			else
				target.setRecipients(null);
		}
		else
		{
			ObservableList<TerminalViewModel> list = basicMapper.toTerminalModel(source.getTerminals());
			if ( list != null )
			{
				target.setRecipients(list);
			}
		}
		// Channels follow the same pattern, but a null mapping result is replaced by
		// UtilityMapper.getEmptyList() rather than null.
		if (target.getChannels() != null)
		{
			ObservableList<ChannelViewModel> list = basicMapper.toChannelModel(source.getChannels());
			if (list != null)
			{
				target.getChannels().clear();
				target.getChannels().addAll(list);
			}
			else
				target.setChannels(UtilityMapper.getEmptyList());
		}
		else
		{
			ObservableList<ChannelViewModel> list = basicMapper.toChannelModel(source.getChannels());
			if (list != null)
			{
				target.setChannels(list);
			}
			else
				target.setChannels(UtilityMapper.getEmptyList());
		}
		target.setId( source.getId() );
		target.setCreated( utilityMapper.fromZonedDateTimeToLocalTimeZone(source.getCreated()) );
		// An existing creator object is reused and filled, and a new one is created only when none
		// exists; a null source creator clears the field.
		if ( source.getCreator() != null )
		{
			if ( target.getCreator() == null )
				target.setCreator( new TerminalViewModel() );
			terminalMapper.fromTerminalAnnouncementDtoToModel(target.getCreator(), source.getCreator());
		}
		else
			target.setCreator( null );
		target.setRead( source.isRead() );
		target.setTitle( source.getTitle() );
		target.setBody( source.getBody() );

		return target;
	}

	/** from List<AnnouncementDto> to List<AnnouncementViewModel> */
	@Override
	public List<AnnouncementViewModel> fromAnnouncementDtoToModel(List<AnnouncementViewModel> target, List<AnnouncementDto> source)
	{
		if ( source == null )
			return target;

		// Earlier contents are dropped. Each DTO goes through the default toModel, which resolves
		// its own target from storage, so a null element yields a null entry.
		target.clear();
		for (AnnouncementDto annoucnement : source)
			target.add(toModel(annoucnement));

		return target;
	}
}
