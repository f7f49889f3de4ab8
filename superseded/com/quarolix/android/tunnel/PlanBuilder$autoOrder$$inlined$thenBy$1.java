/*
 * Holds three comparators in one class, picked by the class id. Case 0 orders location plans by a
 * prior comparator and then by measured round-trip time from a map. The default case does the same
 * for UI locations, reading times from a stored bundle that may be null. Case 1 ranks aspect
 * ratios by how their scaled rectangle fits a target rectangle. The first constructor takes the
 * prior comparator and the time source; the two-argument constructor builds the aspect-ratio form,
 * fixing the full ratio before deriving the target from it.
 */
package com.quarolix.android.tunnel;

import android.graphics.RectF;
import android.util.Rational;

import com.quarolix.android.tunnel.ipc.UiLocation;
import com.quarolix.ladder.LocationPlan;

import java.util.Comparator;
import java.util.Map;

public final class PlanBuilder$autoOrder$$inlined$thenBy$1 implements Comparator {
    // Selects which of the merged orderings this comparator applies.
    public final int $r8$classId;
    public final Object $rttMs$inlined;
    public final Object $this_thenBy;

    public PlanBuilder$autoOrder$$inlined$thenBy$1(Comparator comparator, Object obj, int classId) {
        this.$r8$classId = classId;
        this.$this_thenBy = comparator;
        this.$rttMs$inlined = obj;
    }

    /**
     * Every rectangle here starts at the origin, so the smaller width times the smaller height is
     * their shared area; e.g. 4×2.25 and 3×3 share 3×2.25 = 6.75.
     */
    public static float getOverlappingAreaSize(RectF rectF, RectF rectF2) {
        return (rectF.width() < rectF2.width() ? rectF.width() : rectF2.width()) * (rectF.height() < rectF2.height() ? rectF.height() : rectF2.height());
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                // A missing time counts as Long.MAX_VALUE, so plans with no measurement sort after
                // all measured ones.
                Long l = Long.MAX_VALUE;
                Map map = (Map) this.$rttMs$inlined;
                int compare = ((PlanBuilder$autoOrder$$inlined$compareBy$1) this.$this_thenBy).compare(obj, obj2);
                // Round-trip time only breaks ties left by the prior comparator.
                if (compare == 0) {
                    Long l2 = (Long) map.get(((LocationPlan) obj).id);
                    if (l2 == null) {
                        l2 = l;
                    }
                    Long l3 = (Long) map.get(((LocationPlan) obj2).id);
                    compare = kotlin.io.CloseableKt.compareValues(l2, l3 != null ? l3 : l);
                }
                return compare;
            case 1:
                Rational rational = (Rational) obj;
                Rational rational2 = (Rational) obj2;
                RectF targetArea = (RectF) this.$this_thenBy;
                if (rational.equals(rational2)) {
                    return 0;
                }
                RectF transformedMappingArea = getTransformedMappingArea(rational);
                RectF transformedMappingArea2 = getTransformedMappingArea(rational2);
                // A candidate fits when its rectangle covers the target in both width and height.
                boolean z = transformedMappingArea.width() >= targetArea.width() && transformedMappingArea.height() >= targetArea.height();
                boolean z2 = transformedMappingArea2.width() >= targetArea.width() && transformedMappingArea2.height() >= targetArea.height();
                // Among fitting ratios the smaller area comes first, and a fitting ratio beats a
                // non-fitting one. If neither fits, the larger overlap comes first. For example,
                // with a full ratio of 4/3 and a target of 3×3, 4/3 maps to 4×3 and fits, while
                // 16/9 maps to 4×2.25 and does not, so 4/3 sorts first.
                return z && z2 ? (int) Math.signum((transformedMappingArea.height() * transformedMappingArea.width()) - (transformedMappingArea2.height() * transformedMappingArea2.width())) : z ? -1 : z2 ? 1 : -(int) Math.signum(getOverlappingAreaSize(transformedMappingArea, targetArea) - getOverlappingAreaSize(transformedMappingArea2, targetArea));
            default:
                Long l4 = Long.MAX_VALUE;
                StoredBundle bundle = (StoredBundle) this.$rttMs$inlined;
                int compare2 = ((PlanBuilder$autoOrder$$inlined$compareBy$1) this.$this_thenBy).compare(obj, obj2);
                if (compare2 == 0) {
                    // A null bundle leaves both times at Long.MAX_VALUE, so the pair ties.
                    Map map2 = bundle != null ? bundle.rttMs : null;
                    UiLocation uiLocation = (UiLocation) obj;
                    Long l5 = map2 != null ? (Long) map2.get(uiLocation.id) : l4;
                    Map map3 = bundle != null ? bundle.rttMs : null;
                    UiLocation uiLocation2 = (UiLocation) obj2;
                    Long l6 = map3 != null ? (Long) map3.get(uiLocation2.id) : l4;
                    // This must run before l4 is overwritten below, because l4 still holds the MAX
                    // default at this point.
                    if (l5 == null) {
                        l5 = l4;
                    }
                    if (l6 != null) {
                        l4 = l6;
                    }
                    compare2 = kotlin.io.CloseableKt.compareValues(l5, l4);
                }
                return compare2;
        }
    }

    /**
     * Scales the full ratio's rectangle down to the given ratio, keeping the full width for wider
     * ratios and the full height otherwise. With a full ratio of 4/3, a ratio of 16/9 gives 4 by
     * 9·4/16 = 2.25, and 1/1 gives 1·3/1 = 3 by 3.
     */
    public RectF getTransformedMappingArea(Rational rational) {
        if (rational.floatValue() == ((Rational) this.$rttMs$inlined).floatValue()) {
            return new RectF(0.0f, 0.0f, ((Rational) this.$rttMs$inlined).getNumerator(), ((Rational) this.$rttMs$inlined).getDenominator());
        }
        if (rational.floatValue() > ((Rational) this.$rttMs$inlined).floatValue()) {
            return new RectF(0.0f, 0.0f, ((Rational) this.$rttMs$inlined).getNumerator(), ((float) rational.getDenominator() * ((Rational) this.$rttMs$inlined).getNumerator()) / rational.getNumerator());
        }
        return new RectF(0.0f, 0.0f, ((float) rational.getNumerator() * ((Rational) this.$rttMs$inlined).getDenominator()) / rational.getDenominator(), ((Rational) this.$rttMs$inlined).getDenominator());
    }

    public PlanBuilder$autoOrder$$inlined$thenBy$1(Rational rational, Rational rational2) {
        this.$r8$classId = 1;
        // The full ratio defaults to 4/3. It has to be set before the next line, because
        // getTransformedMappingArea reads it.
        this.$rttMs$inlined = rational2 == null ? new Rational(4, 3) : rational2;
        this.$this_thenBy = getTransformedMappingArea(rational);
    }
}
