/*
 * Maps organization network DTOs into view models and builds edit requests from view models. It
 * copies the name, the id where it applies, and the terminals collection as it is.
 */
package com.selnenia.goodmanagement.classes.mapping;

import com.selnenia.goodmanagement.api.contracts.organizationschema.NetworkDtoOld;
import com.selnenia.goodmanagement.api.requests.organization.EditNetworkRequest;
import com.selnenia.goodmanagement.classes.models.NetworkViewModel;

import java.util.ArrayList;
import java.util.List;

public class NetworkMapperOld {
    /**
     * Maps each network in input order into a list presized to the input length.
     */
    public static List<NetworkViewModel> toModel(List<NetworkDtoOld> listDto) {
        ArrayList<NetworkViewModel> listModel = new ArrayList<>(listDto.size());
        for (NetworkDtoOld dto : listDto) {
            listModel.add(toModel(dto));
        }
        return listModel;
    }

    public static NetworkViewModel toModel(NetworkDtoOld dto) {
        NetworkViewModel model = new NetworkViewModel();

        model.setId(dto.getId());
        model.setName(dto.getName());
        model.setTerminals(dto.getTerminals());

        return model;
    }

    /**
     * The edit request carries only the name and the terminals; the network id is not copied into
     * it.
     */
    public static EditNetworkRequest toEditRequest(NetworkViewModel model) {
        EditNetworkRequest request = new EditNetworkRequest();

        request.setName(model.getName());
        request.setTerminals(model.getTerminals());

        return request;
    }
}
