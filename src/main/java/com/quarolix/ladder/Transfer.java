/*
 * Pairs received and sent byte counts as a value compared field by field.
 */
package com.quarolix.ladder;

public final class Transfer {
    public final long rxBytes;
    public final long txBytes;

    public Transfer(long rxBytes, long txBytes) {
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Transfer) {
            Transfer transfer = (Transfer) obj;
            return this.rxBytes == transfer.rxBytes && this.txBytes == transfer.txBytes;
        }
        return false;
    }

    public final int hashCode() {
        // Computes rx hash·31 + tx hash; e.g. rx 1 and tx 2 give 33, because Long.hashCode of a
        // small non-negative value equals that value.
        return Long.hashCode(this.txBytes) + (Long.hashCode(this.rxBytes) * 31);
    }

    public final String toString() {
        return "Transfer(rxBytes=" + this.rxBytes + ", txBytes=" + this.txBytes + ")";
    }
}
