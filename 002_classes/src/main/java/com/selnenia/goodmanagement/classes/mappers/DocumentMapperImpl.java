/*
 * Implements DocumentMapper by copying DTO fields onto existing document and objective models and
 * by building message models new. Nested single objects such as sender, recipient, creator and
 * objective are updated inside the object the model already holds. They are created only when
 * missing and set to null when the DTO has none. On a full document, each nested list is refilled
 * inside the model's existing ObservableList when there is one, so the same list instance
 * survives. The list update methods clear their target and call the interface's toModel for each
 * element, which obtains each model from storage by id.
 */
package com.selnenia.goodmanagement.classes.mappers;

import com.selnenia.goodmanagement.api.dto.document.DocumentCommunicationDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentFullDto;
import com.selnenia.goodmanagement.api.dto.document.DocumentSummaryDto;
import com.selnenia.goodmanagement.api.dto.document.MessageDto;
import com.selnenia.goodmanagement.api.dto.objective.ObjectiveDocumentDto;
import com.selnenia.goodmanagement.classes.models.AttachmentViewModel;
import com.selnenia.goodmanagement.classes.models.DocumentViewModel;
import com.selnenia.goodmanagement.classes.models.MessageViewModel;
import com.selnenia.goodmanagement.classes.models.TerminalViewModel;
import com.selnenia.goodmanagement.classes.models.planning.ObjectiveViewModel;

import java.util.List;

import javafx.collections.ObservableList;

public class DocumentMapperImpl implements DocumentMapper {


    /**
     * Other mappers are taken from their shared INSTANCE fields rather than created here;
     * terminals, attachments, time conversion and directives are delegated to them.
     */
    private final BasicMapper basicMapper = BasicMapper.INSTANCE;
    private final TerminalMapper terminalMapper = TerminalMapper.INSTANCE;
    private final UtilityMapper utilityMapper = UtilityMapper.INSTANCE;
    private final AttachmentMapper attachmentMapper = AttachmentMapper.INSTANCE;

    @Override
    public DocumentViewModel fromDocumentCommunicationDtoToModel(DocumentViewModel target, DocumentCommunicationDto source) {
        if (source == null) {
            return target;
        }

        // Only the directive id arrives, and BasicMapper turns it into the directive model.
        target.setDirective(basicMapper.toDirectiveModel(source.getDirectiveId()));
        target.setId(source.getId());
        target.setTopic(source.getTopic());
        // The last-message time passes through UtilityMapper's time-zone conversion rather than
        // being copied directly.
        target.setLastMessage(utilityMapper.fromZonedDateTimeToLocalTimeZone(source.getLastMessage()));
        target.setStatus(source.getStatus());
        target.setType(source.getType());
        target.setPriority(source.getPriority());
        target.setTemplateType(source.getTemplateType());
        // An existing sender object is kept and overwritten field by field, so anything else
        // holding that same object sees the new values. One is created only when the model has
        // none, and a DTO without a sender clears it. Recipient and creator follow the same
        // pattern.
        if (source.getSender() != null) {
            if (target.getSender() == null) {
                target.setSender(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getSender(), source.getSender());
        } else {
            target.setSender(null);
        }
        if (source.getRecipient() != null) {
            if (target.getRecipient() == null) {
                target.setRecipient(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getRecipient(), source.getRecipient());
        } else {
            target.setRecipient(null);
        }
        if (source.getCreator() != null) {
            if (target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getCreator(), source.getCreator());
        } else {
            target.setCreator(null);
        }

        return target;
    }

    @Override
    public DocumentViewModel fromDocumentFullDtoToModel(DocumentViewModel target, DocumentFullDto source) {
        if (source == null) {
            return target;
        }

        // The objective is filled through the plain update method, not toModel. It stays whichever
        // object the document already holds, or becomes a new ObjectiveViewModel, without going
        // through the objective storage.
        if (source.getObjective() != null) {
            if (target.getObjective() == null) {
                target.setObjective(new ObjectiveViewModel());
            }
            fromObjectiveDocumentDtoToModel(target.getObjective(), source.getObjective());
        } else {
            target.setObjective(null);
        }
        target.setId(source.getId());
        target.setTopic(source.getTopic());
        target.setLastMessage(utilityMapper.fromZonedDateTimeToLocalTimeZone(source.getLastMessage()));
        target.setStatus(source.getStatus());
        // Approval is set only by the full mapping; the communication and summary mappings leave
        // it as it was.
        target.setApproved(source.isApproved());
        target.setType(source.getType());
        target.setPriority(source.getPriority());
        if (source.getSender() != null) {
            if (target.getSender() == null) {
                target.setSender(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getSender(), source.getSender());
        } else {
            target.setSender(null);
        }
        if (source.getRecipient() != null) {
            if (target.getRecipient() == null) {
                target.setRecipient(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getRecipient(), source.getRecipient());
        } else {
            target.setRecipient(null);
        }
        if (source.getCreator() != null) {
            if (target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getCreator(), source.getCreator());
        } else {
            target.setCreator(null);
        }
        // When the model already has an observers list, its contents are swapped so the same
        // ObservableList instance, and any listeners on it, stay attached. The converted list is
        // installed only when the model has none. A null result from the terminal mapper sets an
        // existing list to null.
        if (target.getObservers() != null) {
            ObservableList<TerminalViewModel> observableList = terminalMapper.fromTerminalDocumentDtoToModel(source.getObservers());
            if (observableList != null) {
                target.getObservers().clear();
                target.getObservers().addAll(observableList);
            } else {
                target.setObservers(null);
            }
        } else {
            ObservableList<TerminalViewModel> observableList = terminalMapper.fromTerminalDocumentDtoToModel(source.getObservers());
            if (observableList != null) {
                target.setObservers(observableList);
            }
        }
        // Attachments follow the same replace-in-place rule as observers.
        if (target.getAttachments() != null) {
            ObservableList<AttachmentViewModel> observableList = attachmentMapper.toModel(source.getAttachments());
            if (observableList != null) {
                target.getAttachments().clear();
                target.getAttachments().addAll(observableList);
            } else {
                target.setAttachments(null);
            }
        } else {
            ObservableList<AttachmentViewModel> observableList = attachmentMapper.toModel(source.getAttachments());
            if (observableList != null) {
                target.setAttachments(observableList);
            }
        }
        // fromMessageDtoToModel never returns null, so a DTO without messages empties the model's
        // list instead of nulling it. For example, an existing list of 5 messages and a null
        // source list leave 0 entries; with no existing list, a new empty one is set.
        if (target.getMessages() != null) {
            ObservableList<MessageViewModel> observableList = fromMessageDtoToModel(source.getMessages());
            if (observableList != null) {
                target.getMessages().clear();
                target.getMessages().addAll(observableList);
            } else {
                target.setMessages(null);
            }
        } else {
            ObservableList<MessageViewModel> observableList = fromMessageDtoToModel(source.getMessages());
            if (observableList != null) {
                target.setMessages(observableList);
            }
        }

        return target;
    }

    @Override
    public DocumentViewModel fromDocumentSummaryDtoToModel(DocumentViewModel target, DocumentSummaryDto source) {
        if (source == null) {
            return target;
        }

        // Only id, topic, last-message time, status and the three terminals are written. Type,
        // priority, approval, objective, observers, attachments and messages keep whatever values
        // an earlier, fuller mapping left on the same model.
        target.setId(source.getId());
        target.setTopic(source.getTopic());
        target.setLastMessage(utilityMapper.fromZonedDateTimeToLocalTimeZone(source.getLastMessage()));
        target.setStatus(source.getStatus());
        if (source.getSender() != null) {
            if (target.getSender() == null) {
                target.setSender(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getSender(), source.getSender());
        } else {
            target.setSender(null);
        }
        if (source.getRecipient() != null) {
            if (target.getRecipient() == null) {
                target.setRecipient(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getRecipient(), source.getRecipient());
        } else {
            target.setRecipient(null);
        }
        if (source.getCreator() != null) {
            if (target.getCreator() == null) {
                target.setCreator(new TerminalViewModel());
            }
            terminalMapper.fromTerminalDocumentDtoToModel(target.getCreator(), source.getCreator());
        } else {
            target.setCreator(null);
        }

        return target;
    }

    @Override
    public MessageViewModel fromMessageDtoToModel(MessageDto source) {
        if (source == null) {
            return null;
        }

        // Messages are built new on every call, not taken from storage; sender and recipient go
        // through TerminalMapper.toModel and attachments through AttachmentMapper.
        MessageViewModel messageViewModel = new MessageViewModel();

        messageViewModel.setId(source.getId());
        messageViewModel.setText(source.getText());
        messageViewModel.setCreated(utilityMapper.fromZonedDateTimeToLocalTimeZone(source.getCreated()));
        messageViewModel.setSender(terminalMapper.toModel(source.getSender()));
        messageViewModel.setRecipient(terminalMapper.toModel(source.getRecipient()));
        messageViewModel.setAttachments(attachmentMapper.toModel(source.getAttachments()));

        return messageViewModel;
    }

    @Override
    public List<DocumentViewModel> fromDocumentCommunicationDtoToModel(List<DocumentViewModel> target, List<DocumentCommunicationDto> source) {
        if (source == null) {
            return target;
        }

        // The target is emptied first, so the result holds exactly one entry per source DTO in
        // order, each resolved by id through toModel; a null DTO yields a null entry.
        target.clear();
        for (DocumentCommunicationDto documentCommunicationDto : source) {
            target.add(toModel(documentCommunicationDto));
        }

        return target;
    }

    @Override
    public List<DocumentViewModel> fromDocumentFullDtoToModel(List<DocumentViewModel> target, List<DocumentFullDto> source) {
        if (source == null) {
            return target;
        }

        // Same clear-and-refill path, with each full DTO resolved by id and mapped with its nested
        // objective, terminals and lists.
        target.clear();
        for (DocumentFullDto documentFullDto : source) {
            target.add(toModel(documentFullDto));
        }

        return target;
    }

    @Override
    public List<DocumentViewModel> fromDocumentSummaryDtoToModel(List<DocumentViewModel> target, List<DocumentSummaryDto> source) {
        if (source == null) {
            return target;
        }

        target.clear();
        for (DocumentSummaryDto documentSummaryDto : source) {
            target.add(toModel(documentSummaryDto));
        }

        return target;
    }

    @Override
    public List<MessageViewModel> fromMessageDtoToModel(List<MessageViewModel> target, List<MessageDto> source) {
        if (source == null) {
            return target;
        }

        // Each message is mapped directly rather than resolved, so the target ends up holding only
        // new MessageViewModel objects.
        target.clear();
        for (MessageDto messageDto : source) {
            target.add(fromMessageDtoToModel(messageDto));
        }

        return target;
    }

    @Override
    public ObjectiveViewModel fromObjectiveDocumentDtoToModel(ObjectiveViewModel target, ObjectiveDocumentDto source) {
        if (source == null) {
            return target;
        }

        // Six fields are copied, and any other objective property on the model keeps its current
        // value.
        target.setId(source.getId());
        target.setName(source.getName());
        target.setDeadline(source.getDeadline());
        target.setLevel(source.getLevel());
        target.setStatus(source.getStatus());
        target.setGoal(source.getGoal());

        return target;
    }

    @Override
    public List<ObjectiveViewModel> fromObjectiveDocumentDtoToModel(List<ObjectiveViewModel> target, List<ObjectiveDocumentDto> source) {
        if (source == null) {
            return target;
        }

        // Elements go through the named toModel, which resolves each objective from
        // objectiveStorage before filling it.
        target.clear();
        for (ObjectiveDocumentDto objectiveDocumentDto : source) {
            target.add(toModel(objectiveDocumentDto));
        }

        return target;
    }
}
