/*
 * Three single-key orderings in one class: location plans and UI locations with available ones
 * first, or provisioned locations by ascending id.
 */
package com.quarolix.android.tunnel;

import com.quarolix.android.tunnel.ipc.UiLocation;
import com.quarolix.api.ApiProvisionedLocation;
import com.quarolix.ladder.LocationPlan;

import java.util.Comparator;

public final class PlanBuilder$autoOrder$$inlined$compareBy$1 implements Comparator {
    // Selects which of the merged orderings this comparator applies.
    public final int $r8$classId;

    public PlanBuilder$autoOrder$$inlined$compareBy$1(int classId) {
        this.$r8$classId = classId;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                // Negating available makes available entries (false) compare ahead of unavailable
                // ones (true) under false-before-true order; equal availability ties at 0.
                return kotlin.io.CloseableKt.compareValues(!((LocationPlan) obj).available, !((LocationPlan) obj2).available);
            case 1:
                return kotlin.io.CloseableKt.compareValues(((ApiProvisionedLocation) obj).id, ((ApiProvisionedLocation) obj2).id);
            default:
                return kotlin.io.CloseableKt.compareValues(!((UiLocation) obj).available, !((UiLocation) obj2).available);
        }
    }
}
