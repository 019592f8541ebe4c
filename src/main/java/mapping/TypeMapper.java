package mapping;

import com.pax.renvanix.RenvaNixCommon;

/**
 * Maps the tender and transaction type codes that the Dart side sends (the library's own codes:
 * tender 1 credit, 2 debit ...; transaction 1 sale, 2 return, 16 void ...) onto AppPaymentRequest's
 * codes: 0 not set, 1 a code the library does not know, else the library's code plus one.
 * AppPaymentRequest.validate refuses 0 and 1.
 */
public final class TypeMapper {
    private TypeMapper() {
    }

    /** A tender type is known when the library has a command for it. */
    public static int toTenderType(Integer code) {
        int value = code;
        return value > 0 && value < RenvaNixCommon.TENDER_TYPE_CODE.length ? value + 1 : 1;
    }

    /** A transaction type is known when the library has a name for it. */
    public static int toTransType(Integer code) {
        int value = code;
        return RenvaNixCommon.getPayType(value).isEmpty() ? 1 : value + 1;
    }
}
