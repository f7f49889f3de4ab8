package com.quarolix.android.app.qr

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import java.util.Collections

/**
 * QR decoding with ZXing `core`.
 */
class QrDecoder {
    private val reader = QRCodeReader()

    /** Decode a QR from a luminance source; null when no barcode is found. */
    fun read(source: LuminanceSource, hints: Map<DecodeHintType, Any>?): String? = try {
        // HybridBinarizer picks a local threshold per block, which copes with uneven lighting
        // better than one global cutoff.
        reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
    } catch (_: ReaderException) {
        // Only ReaderException (not found, checksum or format) maps to null; other exceptions
        // propagate.
        null
    }

    /**
     * An immutable single-entry map, shared by all callers; TRY_HARDER trades speed for accuracy
     * on stills.
     */
    companion object {
        /** Hints for decoding still pictures: TRY_HARDER. */
        val PICTURE_HINTS: Map<DecodeHintType, Any> = Collections.singletonMap<DecodeHintType, Any>(DecodeHintType.TRY_HARDER, true)
    }
}
