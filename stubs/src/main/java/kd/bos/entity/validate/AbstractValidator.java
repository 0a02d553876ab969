// Stand-in for the platform's validator base: it holds the entities and collects the error messages.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private final List<String> errorMessages = new ArrayList<>();

    public void setEntityKey(String entityKey) {
    }

    public abstract void validate();

    protected void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorMessages.add(message);
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}
