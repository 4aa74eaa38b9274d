/*
 * Gson exclusion strategy that drops fields by name and never skips whole classes. A field is
 * skipped when its name exactly equals one of the nine fixed names or any entry of extraFields, in
 * whatever class it is declared.
 */
package cn.obsavan.apps.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public final class FieldExclusionStrategy implements ExclusionStrategy {
    public final String[] extraFields;

    public FieldExclusionStrategy(String[] extraFields) {
        this.extraFields = extraFields;
    }

    @Override
    public final boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }

    @Override
    public final boolean shouldSkipField(FieldAttributes it) {
        for (String name : new String[]{"id", "baseObjId", "associatedModelsMapWithFK", "associatedModelsMapWithoutFK", "associatedModelsMapForJoinTable", "listToClearSelfFK", "listToClearAssociatedFK", "fieldsToSetToDefault", "position"}) {
            if (it.getName().equals(name)) {
                return true;
            }

        }

        // extraFields must not be null. An empty array leaves only the fixed names.
        for (String name : extraFields) {
            if (it.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }
}
