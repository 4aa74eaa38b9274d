package cn.obsavan.apps.utils;

import com.google.gson.b_2;
import fields.FieldInfo;

import java.lang.reflect.Field;

/**
 * Excludes fields by exact name, whatever their declaring class: a fixed set of model bookkeeping
 * names plus any names in extraFields.
 */
public final class FieldExclusionStrategy implements b_2 {
    public final String[] extraFields;

    public FieldExclusionStrategy(String[] extraFields) {
        this.extraFields = extraFields;
    }

    @Override
    public final boolean a(FieldInfo f) {
        Field it = (Field) f.field;

        for (String name : new String[]{"id", "baseObjId", "associatedModelsMapWithFK", "associatedModelsMapWithoutFK", "associatedModelsMapForJoinTable", "listToClearSelfFK", "listToClearAssociatedFK", "fieldsToSetToDefault", "position"}) {
            if (it.getName().equals(name)) {
                return true;
            }

        }

        // extraFields must not be null. An empty array adds no names.
        for (String name : extraFields) {
            if (it.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }
}
