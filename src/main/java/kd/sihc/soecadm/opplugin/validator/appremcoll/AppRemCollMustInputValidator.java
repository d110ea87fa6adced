/*
 * Checks required fields on each appointment or removal record and adds one error per missing
 * field. effectdate is always required. When type equals the REMOVE enum number and ismainpost is
 * "1", the target company, department and post pattern are also required, plus one target position
 * field chosen by the post pattern value. setMustInput decides whether a value is missing, and
 * getPropertyName supplies the localized field label used in the message.
 */
package kd.sihc.soecadm.opplugin.validator.appremcoll;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.sihc.soecadm.common.enums.personnelaffairs.AppRemTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 任免必录项校验器
 */
public class AppRemCollMustInputValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        // The base validator's checks run first, so its errors come before the required-field
        // errors on the same record.
        super.validate();
        for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            setMustInput(extendedDataEntity, "effectdate");
            // Target fields are checked only for a main-post removal; appointments and part-time
            // removals need only the effective date.
            if (HRStringUtils.equals(dataEntity.getString("type"), AppRemTypeEnum.REMOVE.getNumber())
                    && "1".equals(dataEntity.getString("ismainpost"))) {
                setMustInput(extendedDataEntity, "tcompany");
                setMustInput(extendedDataEntity, "tdepartment");
                setMustInput(extendedDataEntity, "tpostpattern");
                // 设置岗位分类对应的目标岗位字段为必填
                String tPostPattern = dataEntity.getString("tpostpattern");
                if(HRStringUtils.isNotEmpty(tPostPattern)) {
                    String positionKey = "";
                    // Maps the post pattern code to the target field: "0" gives tstposition, "1"
                    // gives tposition and "2" gives tjob. For example, tpostpattern "1" makes
                    // tposition mandatory, while any other code leaves positionKey empty and adds
                    // no field.
                    switch (tPostPattern) {
                        case "0":
                            positionKey = "tstposition";
                            break;
                        case "1":
                            positionKey = "tposition";
                            break;
                        case "2":
                            positionKey = "tjob";
                            break;
                        default:
                            break;
                    }
                    if (HRStringUtils.isNotEmpty(positionKey)){
                        setMustInput(extendedDataEntity, positionKey);
                    }
                }
            }
        }
    }

    private void setMustInput(ExtendedDataEntity extendedDataEntity, String property) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        // 判断子实体为空
        if (Objects.isNull(dataEntity.get(property))) {
            addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请按要求填写“%s”。",
                    "AppRemCollMustInputValidator_0", "sihc-soecadm-opplugin", new Object[0]),
                    getPropertyName(dataEntity, property)));
        } else if(dataEntity.get(property) instanceof String) {
            // 判断字段为空
            if (StringUtils.isEmpty(dataEntity.get(property).toString())) {
                // Only String values are checked for emptiness, so a non-null date or number
                // always passes, even a zero.
                addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请按要求填写“%s”。",
                        "AppRemCollMustInputValidator_0", "sihc-soecadm-opplugin", new Object[0]),
                        getPropertyName(dataEntity, property)));
            }
        }
    }

    /**
     * Looks up the field's metadata by key on the record's dynamic type and returns its display
     * name in the current locale.
     */
    private String getPropertyName(DynamicObject dynamicObject, String property) {
        return dynamicObject.getDynamicObjectType().getProperty(property).getDisplayName().getLocaleValue();
    }

}
