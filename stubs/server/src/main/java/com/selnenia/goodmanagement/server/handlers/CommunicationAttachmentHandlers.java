package com.selnenia.goodmanagement.server.handlers;

import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentDtoOld;
import com.selnenia.goodmanagement.api.contracts.attachments.AttachmentUploadDto;
import com.selnenia.goodmanagement.api.enums.IntegrationSource;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.state.Communication.Attachment;
import com.selnenia.goodmanagement.server.state.Communication.Document;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Table;
import com.selnenia.goodmanagement.server.state.Terminal;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * /api/v3/attachments/...: the upload link call records the file and answers a link back to this
 * stand-in (in place of the outside storage); the client PUTs the bytes there (201), then
 * acknowledges. Downloads serve the kept bytes. A file may be deleted by its uploader until a sent
 * message uses it.
 */
public class CommunicationAttachmentHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V3 + "attachments/upload", this::getUploadLink);
        router.put(Router.V3 + "attachments/{id}/content", this::upload);
        router.post(Router.V3 + "attachments/{id}/ack", this::acknowledge);
        router.get(Router.V3 + "attachments/{id}/download", this::download);
        router.delete(Router.V3 + "attachments/{id}", this::delete);
    }

    private static Table<Attachment> attachments() {
        return Store.table(Attachment.class);
    }

    private static Attachment own(Request request) {
        Attachment attachment = attachments().require(request.intParam("id"));
        if (attachment.tenantId != request.user().tenantId) {
            throw HttpError.notFound(String.format("Вложение %d не найдено", attachment.id));
        }
        return attachment;
    }

    private Response getUploadLink(Request request) {
        request.terminal();
        if (request.queryEnum("source", IntegrationSource.class) == null) {
            throw HttpError.badRequest("Не указано хранилище");
        }
        String fileName = request.query("filename");
        if (fileName == null || fileName.isBlank()) {
            throw HttpError.badRequest("Не указано имя файла");
        }
        Attachment attachment = new Attachment();
        attachment.tenantId = request.user().tenantId;
        attachment.userId = request.user().id;
        attachment.name = fileName;
        attachment.uploadKey = UUID.randomUUID().toString();
        attachments().insert(attachment);
        String host = request.header("Host");
        AttachmentDtoOld item = new AttachmentDtoOld();
        item.setId(attachment.id);
        item.setName(attachment.name);
        AttachmentUploadDto dto = new AttachmentUploadDto();
        dto.setAttachment(item);
        dto.setUrl(String.format("http://%s%sattachments/%d/content?key=%s", host, Router.V3, attachment.id, attachment.uploadKey));
        return Response.json(dto);
    }

    /** The upload itself: no token, the key of the link stands for it. */
    private Response upload(Request request) {
        Attachment attachment = attachments().require(request.intParam("id"));
        if (attachment.uploadKey == null || !attachment.uploadKey.equals(request.query("key"))) {
            throw HttpError.forbidden("Ссылка для загрузки недействительна");
        }
        attachment.data = request.bodyBytes();
        attachment.contentType = request.header("Content-Type");
        return new Response(201, null, new byte[0]);
    }

    private Response acknowledge(Request request) {
        request.terminal();
        Attachment attachment = own(request);
        if (attachment.data == null) {
            throw HttpError.badRequest(String.format("Файл «%s» не загружен", attachment.name));
        }
        attachment.acknowledged = true;
        attachment.uploadKey = null;
        return Response.ok();
    }

    private Response download(Request request) {
        request.terminal();
        Attachment attachment = own(request);
        if (!attachment.acknowledged) {
            throw HttpError.notFound(String.format("Файл «%s» ещё не загружен", attachment.name));
        }
        return Response.bytes(attachment.contentType == null ? "application/octet-stream" : attachment.contentType, attachment.data)
                .header("Content-Disposition", "attachment; filename*=UTF-8''"
                        + URLEncoder.encode(attachment.name, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    private Response delete(Request request) {
        Terminal acting = request.terminal();
        Attachment attachment = own(request);
        if (attachment.userId != request.user().id) {
            throw HttpError.forbidden("Удалить файл может только тот, кто его загрузил");
        }
        boolean sent = CommunicationHandlers.documents().where((Document d) -> !d.draft).stream()
                .anyMatch(d -> d.messages.stream().anyMatch(m -> m.attachments.contains(attachment.id)));
        if (sent) {
            throw HttpError.badRequest(String.format("Файл «%s» уже отправлен в документе", attachment.name));
        }
        CommunicationHandlers.documents().where(d -> d.draft && d.creatorId == acting.id)
                .forEach(d -> d.messages.forEach(m -> m.attachments.remove((Integer) attachment.id)));
        attachments().remove(attachment.id);
        return Response.ok();
    }
}
