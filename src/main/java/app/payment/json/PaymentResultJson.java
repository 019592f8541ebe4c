/*
 * Turns a payment result into a JSON text reply: a status code, a message and, when present, every
 * field of a PaymentResponse, nested sub-objects included. The only behaviour beyond the base
 * class is toString. It reads the inherited code, message and data and writes a fixed envelope of
 * "code", "message" and "data". The code is passed through ResponseCodeMapper.map, and each text
 * value goes through Strings.jsonEscaped. Construction only hands its three values to
 * BaseResponse, so the object carries no other state, and toString can be called any number of
 * times with the same result as long as the inherited fields do not change.
 */
package app.payment.json;

import java.util.Objects;

import com.pax.renvanix.PaymentResponse;

import response.BaseResponse;
import response.ResponseCodeMapper;
import unnamed.Strings;

/**
 * A BaseResponse whose data, when not null, is taken to be a PaymentResponse. All the formatting
 * lives in toString; the message, code and data are kept by the superclass and read back from
 * there. The class is final, so the key layout in toString cannot be changed by overriding it. Any
 * caller that needs the result as JSON text must go through toString.
 */
public final class PaymentResultJson extends BaseResponse {

    /**
     * The three arguments are the ones toString later reads back. The message is escaped and
     * quoted, and the code is mapped before it is written. The data must be null or a
     * PaymentResponse. Anything else passes the null check in toString and then fails at the cast
     * to PaymentResponse with a ClassCastException. Nothing is checked here, so a bad data value
     * only shows up when the object is first turned into a string, not when it is built.
     */
    public PaymentResultJson(String message, int code, Object data) {
        // The superclass holds all three values. toString uses the inherited code, message and
        // data fields directly rather than keeping copies in this class.
        super(message, code, data);
    }

    @Override
    public String toString() {
        // The payload is built by hand instead of through a JSON library, so the key names, their
        // order and the quoting below are the output format itself; each value is escaped as JSON
        // string text (Strings.jsonEscaped). Several keys differ from the
        // field they read: "token" for Token, "Multi-Merchant" for MultiMerchant, and short names
        // such as "APPLAB" and "APPPN" for AppLabel and AppPreferName. Both "EdcType" inside
        // PaymentTransInfo and a top-level "EDCType" are written, from two separate fields.
        // Renaming a key or merging those two changes what readers of this string receive.
        return Strings.concat(
            new StringBuilder()
                .append("{ \"code\":").append(ResponseCodeMapper.map(code))
                .append(" ,\"message\":\"").append(Strings.jsonEscaped(message))
                .append("\" ,\"data\":"), !Objects.nonNull(data) ? "{}" : Strings.concat(
                    new StringBuilder()
                        .append("{\"ResultCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).ResultCode))
                        .append("\",\"ResultTxt\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).ResultTxt))
                        .append("\",\"AuthCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AuthCode))
                        .append("\",\"ApprovedAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).ApprovedAmount))
                        .append("\",\"AvsResponse\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AvsResponse))
                        .append("\",\"BogusAccountNum\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).BogusAccountNum))
                        .append("\",\"CardType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).CardType))
                        .append("\",\"CvResponse\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).CvResponse))
                        .append("\",\"HostCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).HostCode))
                        .append("\",\"HostResponse\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).HostResponse))
                        .append("\",\"Message\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Message))
                        .append("\",\"RefNum\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).RefNum))
                        .append("\",\"RemainingBalance\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).RemainingBalance))
                        .append("\",\"ExtraBalance\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).ExtraBalance))
                        .append("\",\"RequestedAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).RequestedAmount))
                        .append("\",\"Timestamp\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Timestamp))
                        .append("\",\"SigFileName\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).SigFileName))
                        .append("\",\"SignData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).SignData))
                        .append("\",\"CardInfo\": {\"CardBin\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).CardInfo.CardBin))
                        .append("\",\"NewCardBin\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).CardInfo.NewCardBin))
                        .append("\",\"ProgramType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).CardInfo.ProgramType))
                        .append("\"},\"PaymentTransInfo\": {\"DiscountAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.DiscountAmount))
                        .append("\",\"ChargedAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.ChargedAmount))
                        .append("\",\"SignatureStatus\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.SignatureStatus))
                        .append("\",\"Fps\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.Fps))
                        .append("\",\"FpsSignature\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.FpsSignature))
                        .append("\",\"FpsReceipt\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.FpsReceipt))
                        .append("\",\"OrigTip\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.OrigTip))
                        .append("\",\"EdcType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.EdcType))
                        .append("\",\"token\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.Token))
                        .append("\",\"HRef\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.HRef))
                        .append("\",\"SN\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.SN))
                        .append("\",\"PrintLine1\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PrintLine1))
                        .append("\",\"PrintLine2\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PrintLine2))
                        .append("\",\"PrintLine3\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PrintLine3))
                        .append("\",\"PrintLine4\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PrintLine4))
                        .append("\",\"PrintLine5\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PrintLine5))
                        .append("\",\"SettlementDate\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.SettlementDate))
                        .append("\",\"HostEchoData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.HostEchoData))
                        .append("\",\"PinStatusNum\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.PinStatusNum))
                        .append("\",\"EwicBenefitExpd\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.EwicBenefitExpd))
                        .append("\",\"EwicBalance\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.EwicBalance))
                        .append("\",\"EwicDetail\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.EwicDetail))
                        .append("\",\"ValidationCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.ValidationCode))
                        .append("\",\"UserLanguageStatus\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.UserLanguageStatus))
                        .append("\",\"ReverseAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.ReverseAmount))
                        .append("\",\"ReversalStatus\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.ReversalStatus))
                        .append("\",\"TokenSerialNum\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.TokenSerialNum))
                        .append("\",\"GlobalUid\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentTransInfo.GlobalUid))
                        .append("\"},\"TransactionIntegrityClass\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).TransactionIntegrityClass))
                        .append("\",\"GiftCardType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).GiftCardType))
                        .append("\",\"DebitAccountType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).DebitAccountType))
                        .append("\",\"TransactionRemainingAmount\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).TransactionRemainingAmount))
                        .append("\",\"GatewayTransactionID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).GatewayTransactionID))
                        .append("\",\"HostDetailedMessage\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).HostDetailedMessage))
                        .append("\",\"RetrievalReferenceNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).RetrievalReferenceNumber))
                        .append("\",\"EDCType\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).EDCType))
                        .append("\",\"MaskedPAN\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).MaskedPAN))
                        .append("\",\"Track1Data\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Track1Data))
                        .append("\",\"Track2Data\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Track2Data))
                        .append("\",\"Track3Data\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Track3Data))
                        .append("\",\"PaymentService2000\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentService2000))
                        .append("\",\"AuthorizationResponse\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AuthorizationResponse))
                        .append("\",\"IssuerResponseCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).IssuerResponseCode))
                        .append("\",\"AddlRspData\": { \"ACI\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.ACI))
                        .append("\",\"TransID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.TransID))
                        .append("\",\"CardLevelResult\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.CardLevelResult))
                        .append("\",\"SourceReasonCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.SourceReasonCode))
                        .append("\",\"BankNetData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.BankNetData))
                        .append("\",\"POSEntryModeChg\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.POSEntryModeChg))
                        .append("\",\"TranEditErrCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.TranEditErrCode))
                        .append("\",\"DiscProcCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.DiscProcCode))
                        .append("\",\"DiscPOSEntry\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.DiscPOSEntry))
                        .append("\",\"DiscRespCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.DiscRespCode))
                        .append("\",\"POSData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.POSData))
                        .append("\",\"DiscTransQualifier\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.DiscTransQualifier))
                        .append("\",\"DiscNRID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.DiscNRID))
                        .append("\",\"TrnmsnDateTime\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.TrnmsnDateTime))
                        .append("\",\"OrigSTAN\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.OrigSTAN))
                        .append("\",\"CVVErrorCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.CVVErrorCode))
                        .append("\",\"XCodeResp\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.XCodeResp))
                        .append("\",\"AthNtwkID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.AthNtwkID))
                        .append("\",\"TermEntryCapablt\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.TermEntryCapablt))
                        .append("\",\"POSEntryMode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.POSEntryMode))
                        .append("\",\"ServCode\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.ServCode))
                        .append("\",\"SpendQInd\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.SpendQInd))
                        .append("\",\"WltID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.WltID))
                        .append("\",\"LocalDateTime\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.LocalDateTime))
                        .append("\",\"EMVTags\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).AddlRspData.EMVTags))
                        .append("\"},\"ExtData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).ExtData))
                        .append("\",\"Restaurant\": { \"TableNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Restaurant.TableNumber))
                        .append("\",\"GuestNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Restaurant.GuestNumber))
                        .append("\",\"TicketNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).Restaurant.TicketNumber))
                        .append("\"},\"Multi-Merchant\": { \"Id\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).MultiMerchant.Id))
                        .append("\",\"Name\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).MultiMerchant.Name))
                        .append("\"},\"PaymentEmvTag\": { \"TC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Tc))
                        .append("\",\"TVR\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Tvr))
                        .append("\",\"AID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Aid))
                        .append("\",\"TSI\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Tsi))
                        .append("\",\"ATC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Atc))
                        .append("\",\"APPLAB\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.AppLabel))
                        .append("\",\"APPPN\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.AppPreferName))
                        .append("\",\"IAD\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Iad))
                        .append("\",\"ARC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Arc))
                        .append("\",\"CID\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Cid))
                        .append("\",\"CVM\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Cvm))
                        .append("\",\"AC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Ac))
                        .append("\",\"AIP\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Aip))
                        .append("\",\"AVN\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Avn))
                        .append("\",\"IssuerAuthData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.IssuerAuthData))
                        .append("\",\"CDOL2\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Cdol2))
                        .append("\",\"HRED\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Hred))
                        .append("\",\"TacDefault\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.TacDefault))
                        .append("\",\"TacDenial\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.TacDenial))
                        .append("\",\"TacOnline\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.TacOnline))
                        .append("\",\"IacDefault\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.IacDefault))
                        .append("\",\"IacDenial\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.IacDenial))
                        .append("\",\"IacOnline\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.IacOnline))
                        .append("\",\"AUC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Auc))
                        .append("\",\"ARQC\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).PaymentEmvTag.Arqc))
                        .append("\"},\"FleetCard\": { \"Odometer\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.Odometer))
                        .append("\",\"VehicleNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.VehicleNumber))
                        .append("\",\"JobNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.JobNumber))
                        .append("\",\"DriverId\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.DriverId))
                        .append("\",\"EmployeeNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.EmployeeNumber))
                        .append("\",\"LicenseNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.LicenseNumber))
                        .append("\",\"JobId\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.JobId))
                        .append("\",\"DepartmentNumber\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.DepartmentNumber))
                        .append("\",\"CustomerData\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.CustomerData))
                        .append("\",\"UserId\":\"").append(Strings.jsonEscaped(((PaymentResponse)data).FleetCard.UserId))
                        .append("\",\"VehicleId\":\""), Strings.jsonEscaped(((PaymentResponse)data).FleetCard.VehicleId),
                    "\"}}"),
        " }");
    }
}
