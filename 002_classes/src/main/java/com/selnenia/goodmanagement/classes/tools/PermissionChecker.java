package com.selnenia.goodmanagement.classes.tools;

import com.selnenia.goodmanagement.api.enums.HoldingPermission;
import com.selnenia.goodmanagement.api.enums.Permission;
import com.selnenia.goodmanagement.classes.helpers.HoldingPermissionHelper;
import com.selnenia.goodmanagement.classes.interfaces.IModel;
import com.selnenia.goodmanagement.classes.models.permissions.PermissionsViewModel;

/**
 * Decides whether to check terminal or holding permissions. This depends on whether the selected
 * organization is the user's own terminal organization.
 */
public class PermissionChecker {

    /**
     * Производит проверку разрешений для указанного типа разрешений.
     * Автоматически делает выбор между списком разрешений терминала, списком разрешений холдинга, или отсутствием разрешений.
     *
     * @param model                Объект, являющийся наследником IModel.
     * @param terminalPermission   Терминальное разрешение.
     * @param holdingPermission    Холдинговое разрешение
     * @param requiredPermissionId Дополнительное требование, передаваемое в проверку терминального разрешения.
     * @return Возвращает булеву переменную: true - разрешение предоставлено, false - отказано в разрешении.
     */
    public static boolean checkPermission(IModel model, Permission terminalPermission, HoldingPermission holdingPermission, Object requiredPermissionId) {
        //Проверка, является ли выбранная организация пустой
        if (model.getSelectedOrganization() == null)
            return false;

        //Если выбранная организация - организация терминала пользователя, то проверить терминальные разрешения, иначе - проверить холдинговые разрешения.
        return (model.getSelectedOrganization().getId() == ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()) ?
            checkTerminalPermission(model, terminalPermission, requiredPermissionId) :
            checkHoldingPermission(model, holdingPermission);
    }

    /**
     * Holding-only check. When the selected organization is the user's own, this returns false
     * because no terminal permission is given.
     */
    public static boolean checkPermission(IModel model, HoldingPermission holdingPermission) {
        return checkPermission(model, null, holdingPermission, null);
    }

    /**
     * Terminal-only check. For another organization this returns false because no holding
     * permission is given.
     */
    public static boolean checkPermission(IModel model, Permission terminalPermission, Object requiredPermissionId) {
        return checkPermission(model, terminalPermission, null, requiredPermissionId);
    }

    private static boolean checkTerminalPermission(IModel model, Permission permission, Object requiredPermissionId) {
        if (model.getSelectedTerminal() == null || permission == null)
            return false;

        return PermissionsViewModel.checkPermission(model.getSelectedTerminal(), permission, requiredPermissionId);
    }

    private static boolean checkHoldingPermission(IModel model, HoldingPermission holdingPermission) {
        if (model.getSelectedTerminal() == null || holdingPermission == null)
            return false;

        // Passes both organization ids so the helper can compare the target organization with the
        // user's own.
        return HoldingPermissionHelper.checkPermission(
            model.getSelectedTerminal().getHoldingPermissions().getPermission(holdingPermission),
            model.getSelectedOrganization().getId(),
            ApplicationProperties.getApplicationUser().getOrganizationTerminal().getId()
        );
    }
}
