/*
 * Maps organizational-policy directives from several old DTO shapes into one DirectiveViewModel,
 * and back into a save request. The full and preview overloads share most fields; the full one
 * also carries body and version previews, which it builds through toPreviewList, while the preview
 * one adds read state and collections. Creator, series, collections and distribution codes are
 * delegated to the other Old mappers. Nested lists are wrapped in JavaFX observable lists, and the
 * working-folder mapper reuses the DirectiveDtoOld list overload for its directives.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.directive.DirectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.directive.DirectivePreviewDtoOld;
import com.selnenia.goodmanagement.api.contracts.directive.DirectiveUserProgressDtoOld;
import com.selnenia.goodmanagement.api.contracts.directive.FullDirectiveDtoOld;
import com.selnenia.goodmanagement.api.contracts.organizationalpolicy.EmployeeWorkingFolderDtoOld;
import com.selnenia.goodmanagement.api.requests.organizationalpolicy.SaveOrgpolicyDocumentRequest;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DirectiveViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.DistributionCodeViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.EmployeeWorkingFolderViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.OrgpolicyCollectionViewModel;
import com.selnenia.goodmanagement.classes.models.organizationalpolicy.PolicyProgressViewModel;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;

public class DirectiveMapperOld {
    public static DirectiveViewModel toModel (FullDirectiveDtoOld dto) {
        DirectiveViewModel model = new DirectiveViewModel();
        model.setId(dto.getId());
        model.setTitle(dto.getTitle());
        if (dto.getNumber() != null) model.setNumber(dto.getNumber());
        if (dto.getStatus() != null) model.setStatus(dto.getStatus());
        if (dto.getType() != null) model.setType(dto.getType());
        if (dto.getFrom() != null) model.setFrom(dto.getFrom());
        if (dto.getTo() != null) model.setTo(dto.getTo());
        // Only the code's id is known here, so a bare DistributionCodeViewModel is created to
        // carry it; its other fields stay at their defaults.
        if (dto.getCodeId() != null) {
            model.setDistributionCode(new DistributionCodeViewModel());
            model.getDistributionCode().setId(dto.getCodeId());
        }
        // This id-only series is overwritten further down when the DTO also holds the full series,
        // so the full object always wins over the bare id.
        if (dto.getSeriesId() != null) {
            model.setSeries(new OrgpolicyCollectionViewModel());
            model.getSeries().setId(dto.getSeriesId());
        }
        if (dto.getOrdinal() != null) model.setOrdinal(dto.getOrdinal());
        model.setVersion(dto.getVersion());
        if(dto.getCreator() != null) model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        if(dto.getSeries() != null) model.setSeries(OrgpolicyCollectionMapperOld.toModel(dto.getSeries()));
        // Each version is a preview DTO mapped through toPreviewList, and the result is wrapped in
        // a JavaFX observable list.
        if(dto.getVersions() != null) model.setVersions(FXCollections.observableArrayList(toPreviewList(dto.getVersions())));
        model.setBody(dto.getBody());
        return model;
    }

    public static DirectiveViewModel toModel(DirectivePreviewDtoOld dto) {
        DirectiveViewModel model = new DirectiveViewModel();
        model.setId(dto.getId());
        model.setTitle(dto.getTitle());
        // Read state is copied only here and in the DirectiveDtoOld overload; the full overload
        // leaves it at the model default.
        model.setRead(dto.isDirectiveRead());
        if (dto.getNumber() != null) model.setNumber(dto.getNumber());
        if (dto.getStatus() != null) model.setStatus(dto.getStatus());
        if (dto.getType() != null) model.setType(dto.getType());
        if (dto.getFrom() != null) model.setFrom(dto.getFrom());
        if (dto.getTo() != null) model.setTo(dto.getTo());
        if (dto.getCodeId() != null) {
            model.setDistributionCode(new DistributionCodeViewModel());
            model.getDistributionCode().setId(dto.getCodeId());
        }

        // Same precedence as the full overload, written as else-if: a full series is mapped, and
        // only without it does the bare series id get a placeholder.
        if (dto.getSeries() != null) model.setSeries(OrgpolicyCollectionMapperOld.toModel(dto.getSeries()));
        else if (dto.getSeriesId() != null) {
            model.setSeries(new OrgpolicyCollectionViewModel());
            model.getSeries().setId(dto.getSeriesId());
        }
        if (dto.getCollections() != null) model.setCollections(FXCollections.observableArrayList(OrgpolicyCollectionMapperOld.toModel(dto.getCollections())));
        if (dto.getOrdinal() != null) model.setOrdinal(dto.getOrdinal());
        if (dto.getCreator() != null) model.setCreator(TerminalMapperOld.toModel(dto.getCreator()));
        model.setVersion(dto.getVersion());
        return model;
    }

    /**
     * Named apart from toModel because a toModel(List<DirectivePreviewDtoOld>) overload would have
     * the same erasure as toModel(List<DirectiveDtoOld>) and would not compile.
     */
    public static List<DirectiveViewModel> toPreviewList(List<DirectivePreviewDtoOld> listDto) {
        ArrayList<DirectiveViewModel> listModel = new ArrayList<>(listDto.size());
        for(DirectivePreviewDtoOld dto : listDto) {
            listModel.add(DirectiveMapperOld.toModel(dto));
        }
        return listModel;
    }

    public static DirectiveViewModel toModel (DirectiveDtoOld dto)
    {
        DirectiveViewModel model = new DirectiveViewModel();
        model.setId(dto.getId());
        if(dto.getNumber() != null) model.setNumber(dto.getNumber());
        model.setTitle(dto.getTitle());
        model.setSignature(dto.getSignature());
        // Unlike the other overloads, status and type are copied even when null; published maps to
        // from, and the responsible role becomes the creator.
        model.setStatus(dto.getStatus());
        model.setType(dto.getType());
        model.setFrom(dto.getPublished());
        model.setReworked(dto.getReworked());
        model.setBody(dto.getBody());
        model.setRead(dto.isRead());
        if(dto.getDistributionCode() != null) model.setDistributionCode(DistributionCodeMapperOld.toModel(dto.getDistributionCode()));
        if(dto.getResponsibleRole() != null) model.setCreator(TerminalMapperOld.toModel(dto.getResponsibleRole()));
        if(dto.getSeries() != null) model.setSeries(OrgpolicyCollectionMapperOld.toModel(dto.getSeries()));
        if(dto.getOrdinal() != null) model.setOrdinal(dto.getOrdinal());
        return model;
    }

    public static List<DirectiveViewModel> toModel (List<DirectiveDtoOld> listDto)
    {
        ArrayList<DirectiveViewModel> listModel = new ArrayList<>(listDto.size());
        for(DirectiveDtoOld dto : listDto) {
            listModel.add(DirectiveMapperOld.toModel(dto));
        }
        return listModel;
    }

    public static PolicyProgressViewModel toProgressModel (DirectiveUserProgressDtoOld dto)
    {
        PolicyProgressViewModel model = new PolicyProgressViewModel();
        model.setFullName(dto.getFullName());
        model.setRead(dto.isRead());
        return model;
    }

    public static List<PolicyProgressViewModel> toProgressModelList(List<DirectiveUserProgressDtoOld> listDto) {
        // Keeps input order; an empty list gives an empty list.
        ArrayList<PolicyProgressViewModel> listModel = new ArrayList<>(listDto.size());
        for (DirectiveUserProgressDtoOld dto : listDto) {
            listModel.add(toProgressModel(dto));
        }
        return listModel;
    }

    public static SaveOrgpolicyDocumentRequest toSaveRequest (DirectiveViewModel model) {
        SaveOrgpolicyDocumentRequest request = new SaveOrgpolicyDocumentRequest();
        // Any nonzero id is copied, negative ones included; with 0 the request's id stays unset.
        if (model.getId() != 0) request.setId(model.getId());
        request.setType(model.getType());
        request.setFrom(model.getFrom());
        request.setTo(model.getTo());
        request.setTitle(model.getTitle());
        // Only the ids of the distribution code and series go into the request; if either is
        // absent, its id field is not set.
        if (model.getDistributionCode() != null) request.setCodeId(model.getDistributionCode().getId());
        if (model.getSeries() != null) request.setSeriesId(model.getSeries().getId());
        request.setBody(model.getBody());
        return request;
    }

    public static EmployeeWorkingFolderViewModel toModel(EmployeeWorkingFolderDtoOld dto) {
        EmployeeWorkingFolderViewModel model = new EmployeeWorkingFolderViewModel();
        model.setReadDirectiveCounter(dto.getReadDirectiveCounter());
        model.setTotalDirectiveCounter(dto.getTotalDirectiveCounter());

        if (dto.getDirectives() != null) {
            // Uses the DirectiveDtoOld list overload, so the folder's directives carry read state
            // and published dates, then wraps them in an observable list.
            model.setDirectives(FXCollections.observableArrayList(DirectiveMapperOld.toModel(dto.getDirectives())));
        }
        return model;
    }
}
