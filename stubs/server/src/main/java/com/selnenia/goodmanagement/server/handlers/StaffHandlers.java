package com.selnenia.goodmanagement.server.handlers;

import com.google.gson.JsonObject;
import com.selnenia.goodmanagement.api.dto.organization.OrganizationShortDto;
import com.selnenia.goodmanagement.api.dto.staff.ContactDto;
import com.selnenia.goodmanagement.api.dto.terminal.TerminalShortDto;
import com.selnenia.goodmanagement.api.dto.user.UserDetailsDto;
import com.selnenia.goodmanagement.api.dto.user.UserOrganizationDto;
import com.selnenia.goodmanagement.api.enums.ContactType;
import com.selnenia.goodmanagement.api.enums.Gender;
import com.selnenia.goodmanagement.api.enums.HierarchyAccess;
import com.selnenia.goodmanagement.api.requests.user.AddUserRequest;
import com.selnenia.goodmanagement.api.requests.user.ChangeUserCredentialsRequest;
import com.selnenia.goodmanagement.api.requests.user.EditUserRequest;
import com.selnenia.goodmanagement.server.Json;
import com.selnenia.goodmanagement.server.http.HandlerGroup;
import com.selnenia.goodmanagement.server.http.HttpError;
import com.selnenia.goodmanagement.server.http.Request;
import com.selnenia.goodmanagement.server.http.Response;
import com.selnenia.goodmanagement.server.http.Router;
import com.selnenia.goodmanagement.server.hub.Hub;
import com.selnenia.goodmanagement.server.state.Holding;
import com.selnenia.goodmanagement.server.state.Organization;
import com.selnenia.goodmanagement.server.state.StaffDetails;
import com.selnenia.goodmanagement.server.state.Store;
import com.selnenia.goodmanagement.server.state.Tenant;
import com.selnenia.goodmanagement.server.state.Terminal;
import com.selnenia.goodmanagement.server.state.User;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in server (replaces the outside GoodManagement server for local runs and tests).
 * users/... of the staff screen (users/app-user stays in UserHandlers): an organisation's staff
 * (fired ones included), one user's details, creating a user in an organisation, editing the
 * details and the positions (terminals) held, changing the login and password (the core auth then
 * takes the new password), firing (which frees the user's positions) and restoring, and the
 * avatar (kept as image bytes; the user's avatar is the address of users/{id}/avatar, which
 * answers with the TenantId header alone, as AvatarService asks for it). A change of a user's
 * positions or status is pushed to that user's programs (OnUserChanged) while the user holds a position.
 * In the caller's own organisation the terminal's permissions decide (CreateStaff, ManageStaff of
 * at least Descendants); in another organisation of the holding its holding permissions do.
 */
public class StaffHandlers implements HandlerGroup {

    @Override
    public void register(Router router) {
        router.get(Router.V2 + "users/org/{id}", this::getOrganizationStaff);
        router.post(Router.V2 + "users/org/{organizationId}", this::createUser);
        router.get(Router.V2 + "users/{id}", this::getUser);
        router.put(Router.V2 + "users/{id}", this::editUser);
        router.patch(Router.V2 + "users/{id}/credentials", this::editUserCredentials);
        router.patch(Router.V2 + "users/{id}/status", this::editUserStatus);
        router.get(Router.V2 + "users/{id}/avatar", this::getAvatar);
        router.patch(Router.V2 + "users/{id}/avatar", this::editAvatar);
    }

    // region handlers

    private Response getOrganizationStaff(Request request) {
        Terminal terminal = request.terminal();
        Organization organization = organization(request, request.intParam("id"));
        if (organization.id != terminal.organizationId && !holding(terminal, "ViewPersonalData")) {
            throw HttpError.forbidden("Недостаточно прав для просмотра персонала организации");
        }
        return Response.json(Store.users().where(u -> u.organizationId == organization.id).stream()
                .sorted(Comparator.comparing((User u) -> u.lastName == null ? "" : u.lastName)
                        .thenComparing(u -> u.firstName == null ? "" : u.firstName))
                .map(StaffHandlers::toUserOrganizationDto)
                .collect(Collectors.toList()));
    }

    private Response getUser(Request request) {
        request.terminal();
        User user = user(request, request.intParam("id"));
        return Response.json(toUserDetailsDto(user));
    }

    private Response createUser(Request request) {
        Terminal terminal = request.terminal();
        Organization organization = organization(request, request.intParam("organizationId"));
        boolean allowed = organization.id == terminal.organizationId
                ? "true".equalsIgnoreCase(terminal.permissions.get("CreateStaff"))
                : holding(terminal, "CreateStaff");
        if (!allowed) {
            throw HttpError.forbidden("Недостаточно прав для создания сотрудника");
        }
        AddUserRequest body = request.body(AddUserRequest.class);
        if (body == null || blank(body.getFirstName()) || blank(body.getLastName())) {
            throw HttpError.badRequest("Не указаны имя и фамилия сотрудника");
        }
        checkCredentials(organization.tenantId, 0, body.getLogin(), body.getPassword());
        User user = new User();
        user.tenantId = organization.tenantId;
        user.organizationId = organization.id;
        user.firstName = body.getFirstName().trim();
        user.lastName = body.getLastName().trim();
        user.login = body.getLogin().trim();
        user.password = body.getPassword();
        Store.users().insert(user);
        return Response.json(toUserDetailsDto(user));
    }

    private Response editUser(Request request) {
        User user = managed(request);
        EditUserRequest body = request.body(EditUserRequest.class);
        if (body == null || blank(body.getFirstName()) || blank(body.getLastName())) {
            throw HttpError.badRequest("Не указаны имя и фамилия сотрудника");
        }
        Set<Integer> wanted = new HashSet<>(body.getTerminals() == null ? List.of() : body.getTerminals());
        for (int id : wanted) {
            Terminal terminal = Store.terminals().get(id);
            if (terminal == null || terminal.archived || terminal.organizationId != user.organizationId) {
                throw HttpError.badRequest(String.format("Пост %d не найден в организации сотрудника", id));
            }
            if (terminal.userId != null && terminal.userId != user.id) {
                throw HttpError.conflict(String.format("Пост «%s» уже занят другим сотрудником", terminal.name));
            }
            if (!user.active) {
                throw HttpError.badRequest("Уволенного сотрудника нельзя назначить на пост");
            }
        }
        user.firstName = body.getFirstName().trim();
        user.lastName = body.getLastName().trim();
        user.middleName = body.getMiddleName();
        StaffDetails details = details(user);
        details.gender = (body.getGender() == null ? Gender.NotSelected : body.getGender()).name();
        details.birthday = body.getDateOfBirth();
        details.trainee = body.isTrainee();
        details.contacts = body.getContacts() == null ? new ArrayList<>() : body.getContacts().stream()
                .filter(c -> c.getType() != null)
                .map(c -> {
                    StaffDetails.Contact contact = new StaffDetails.Contact();
                    contact.type = c.getType().name();
                    contact.value = c.getValue();
                    return contact;
                }).collect(Collectors.toList());
        for (Terminal terminal : Holding.terminals(user.organizationId)) {
            if (terminal.userId != null && terminal.userId == user.id && !wanted.contains(terminal.id)) {
                terminal.userId = null;
            } else if (wanted.contains(terminal.id)) {
                terminal.userId = user.id;
            }
        }
        pushUserChanged(user);
        return Response.json(toUserDetailsDto(user));
    }

    private Response editUserCredentials(Request request) {
        User user = managed(request);
        ChangeUserCredentialsRequest body = request.body(ChangeUserCredentialsRequest.class);
        if (body == null) {
            throw HttpError.badRequest("Не указаны данные для входа");
        }
        checkCredentials(user.tenantId, user.id, body.getLogin(), body.getPassword());
        user.login = body.getLogin().trim();
        user.password = body.getPassword();
        return Response.ok();
    }

    /**
     * The bare boolean body is the user's new fired state: StaffController sends !user.isFired() and,
     * on success, sets the user's fired flag to that value (the api names the parameter isActive).
     */
    private Response editUserStatus(Request request) {
        User user = managed(request);
        Boolean fired = request.body(Boolean.class);
        if (fired == null) {
            throw HttpError.badRequest("Не указан статус сотрудника");
        }
        if (fired && user.id == request.user().id) {
            throw HttpError.badRequest("Нельзя уволить самого себя");
        }
        user.active = !fired;
        if (fired) {
            Holding.roles(user.id).forEach(t -> t.userId = null);
        }
        pushUserChanged(user);
        return Response.ok();
    }

    /**
     * OnUserChanged to the user's programs: the user as users/app-user gives it, except that each
     * holding names its id organizationId, as the consumer's ApplicationUserDtoOld reads it. Only while
     * the user holds a position: a user without one (fired) is pushed nothing.
     */
    private static void pushUserChanged(User user) {
        if (Holding.roles(user.id).isEmpty()) {
            return;
        }
        JsonObject payload = Json.GSON.toJsonTree(UserHandlers.toApplicationUserDto(user)).getAsJsonObject();
        payload.getAsJsonArray("holdings").forEach(h -> h.getAsJsonObject().add("organizationId", h.getAsJsonObject().remove("id")));
        Hub.push("OnUserChanged", payload.toString(), user.id);
    }

    /** The avatar image, scaled to size x size when it is an image the server can read. */
    private Response getAvatar(Request request) {
        Tenant tenant = request.bearerToken() != null ? request.tenant() : request.headerTenant();
        User user = Store.users().get(request.intParam("id"));
        if (user == null || user.tenantId != tenant.id) {
            throw HttpError.notFound("Сотрудник не найден");
        }
        StaffDetails details = Store.table(StaffDetails.class).get(user.id);
        if (details == null || details.avatar == null) {
            throw HttpError.notFound("У сотрудника нет аватара");
        }
        int size = request.queryInt("size", 0);
        byte[] scaled = size > 0 ? scale(details.avatar, size) : null;
        return scaled != null ? Response.bytes("image/png", scaled) : Response.bytes("image/jpeg", details.avatar);
    }

    /** Keeps the uploaded image (the multipart part "file"); answers the user's avatar address. */
    private Response editAvatar(Request request) {
        Terminal terminal = request.terminal();
        User user = user(request, request.intParam("id"));
        if (user.id != terminal.userId) {
            checkManage(terminal, user);
        }
        Request.Part file = request.parts().stream().filter(p -> "file".equals(p.name)).findFirst()
                .orElseThrow(() -> HttpError.badRequest("Не передан файл аватара"));
        if (file.data.length == 0) {
            throw HttpError.badRequest("Файл аватара пуст");
        }
        details(user).avatar = file.data;
        user.avatar = "http://" + request.header("Host") + Router.V2 + "users/" + user.id + "/avatar";
        return Response.json(user.avatar);
    }

    // endregion

    // region rules

    /** The user of the path when the caller may manage them, otherwise 403. */
    private static User managed(Request request) {
        Terminal terminal = request.terminal();
        User user = user(request, request.intParam("id"));
        checkManage(terminal, user);
        return user;
    }

    private static void checkManage(Terminal terminal, User user) {
        boolean allowed;
        if (user.organizationId == terminal.organizationId) {
            String value = terminal.permissions.get("ManageStaff");
            allowed = value != null && HierarchyAccess.valueOf(value).compareTo(HierarchyAccess.Descendants) >= 0;
        } else {
            allowed = holding(terminal, "ManageStaff");
        }
        if (!allowed) {
            throw HttpError.forbidden("Недостаточно прав для управления сотрудником");
        }
    }

    /** Whether the terminal holds the holding permission (any value but None). */
    private static boolean holding(Terminal terminal, String permission) {
        String value = terminal.holdingPermissions.get(permission);
        return value != null && !value.isBlank() && !"None".equals(value);
    }

    /** A login and password must be given, and the login free in the tenant (but for the user). */
    private static void checkCredentials(int tenantId, int userId, String login, String password) {
        if (blank(login)) {
            throw HttpError.badRequest("Не указан логин");
        }
        if (blank(password)) {
            throw HttpError.badRequest("Не указан пароль");
        }
        String trimmed = login.trim();
        if (Store.users().first(u -> u.tenantId == tenantId && u.id != userId && trimmed.equalsIgnoreCase(u.login)).isPresent()) {
            throw HttpError.conflict(String.format("Логин «%s» уже занят", trimmed));
        }
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    private static Organization organization(Request request, int id) {
        Organization organization = Store.organizations().get(id);
        if (organization == null || organization.tenantId != request.tenant().id) {
            throw HttpError.notFound("Организация не найдена");
        }
        return organization;
    }

    private static User user(Request request, int id) {
        User user = Store.users().get(id);
        if (user == null || user.tenantId != request.tenant().id) {
            throw HttpError.notFound("Сотрудник не найден");
        }
        return user;
    }

    private static StaffDetails details(User user) {
        StaffDetails details = Store.table(StaffDetails.class).get(user.id);
        if (details == null) {
            details = new StaffDetails();
            details.id = user.id;
            Store.table(StaffDetails.class).insert(details);
        }
        return details;
    }

    private static byte[] scale(byte[] data, int size) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(data));
            if (source == null) {
                return null;
            }
            BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = target.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, size, size, null);
            graphics.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(target, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    // endregion

    // region mapping

    private static OrganizationShortDto toOrganizationShortDto(int organizationId) {
        Organization organization = Store.organizations().require(organizationId);
        OrganizationShortDto dto = new OrganizationShortDto();
        dto.setId(organization.id);
        dto.setName(organization.name);
        return dto;
    }

    public static UserOrganizationDto toUserOrganizationDto(User user) {
        StaffDetails details = Store.table(StaffDetails.class).get(user.id);
        UserOrganizationDto dto = new UserOrganizationDto();
        dto.setId(user.id);
        dto.setAvatar(user.avatar);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        dto.setGender(details == null ? Gender.NotSelected : Gender.valueOf(details.gender));
        dto.setOrganization(toOrganizationShortDto(user.organizationId));
        dto.setFired(!user.active);
        return dto;
    }

    public static UserDetailsDto toUserDetailsDto(User user) {
        StaffDetails details = Store.table(StaffDetails.class).get(user.id);
        UserDetailsDto dto = new UserDetailsDto();
        dto.setId(user.id);
        dto.setAvatar(user.avatar);
        dto.setLogin(user.login);
        dto.setFirstName(user.firstName);
        dto.setLastName(user.lastName);
        dto.setMiddleName(user.middleName);
        dto.setOrganization(toOrganizationShortDto(user.organizationId));
        dto.setFired(!user.active);
        dto.setGender(details == null ? Gender.NotSelected : Gender.valueOf(details.gender));
        dto.setBirthday(details == null ? null : details.birthday);
        dto.setTrainee(details != null && details.trainee);
        dto.setContacts(details == null ? new ArrayList<>() : details.contacts.stream().map(c -> {
            ContactDto contact = new ContactDto();
            contact.setType(ContactType.valueOf(c.type));
            contact.setValue(c.value);
            return contact;
        }).collect(Collectors.toList()));
        dto.setTerminals(Holding.roles(user.id).stream().map(t -> {
            TerminalShortDto terminal = new TerminalShortDto();
            terminal.setId(t.id);
            terminal.setName(t.name);
            return terminal;
        }).collect(Collectors.toList()));
        return dto;
    }

    // endregion
}
