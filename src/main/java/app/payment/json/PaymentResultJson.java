package app.payment.json;

import java.util.Objects;

import com.pax.renvanix.PaymentResponse;

import response.BaseResponse;
import response.ResponseCodeMapper;
import unnamed.Strings;

/**
 * A response whose toString renders code, message and a payment result as JSON text. Only data
 * that is null or a PaymentResponse renders. Anything else makes toString throw.
 */
public final class PaymentResultJson extends BaseResponse {

    /**
     * Stores the values through BaseResponse unchanged. Nothing is checked here, so a wrong data
     * type shows up only when toString runs.
     */
    public PaymentResultJson(String message, int code, Object data) {
        super(message, code, data);
    }

    /**
     * The output is one JSON object with the keys code, message and data, in that order. data is
     * either an empty object or a fixed tree of PaymentResponse fields.
     */
    @Override
    public String toString() {
        // The payload is built by hand instead of through a JSON library, so the key names, their
        // order and the quoting below are the output format itself. Several keys differ from the
        // field they read: "token" for Token, "Multi-Merchant" for MultiMerchant, and short names
        // such as "APPLAB" and "APPPN" for AppLabel and AppPreferName. Both "EdcType" inside
        // PaymentTransInfo and a top-level "EDCType" are written, from two separate fields.
        // Renaming a key or merging those two changes what readers of this string receive.
        return Strings.concat(
            new StringBuilder()
                .append("{ \"code\":").append(ResponseCodeMapper.map(code))
                .append(" ,\"message\":\"").append(message)
                .append("\" ,\"data\":"), !Objects.nonNull(data) ? "{}" : Strings.concat(
                    new StringBuilder()
                        .append("{\"ResultCode\":\"").append(((PaymentResponse)data).ResultCode)
                        .append("\",\"ResultTxt\":\"").append(((PaymentResponse)data).ResultTxt)
                        .append("\",\"AuthCode\":\"").append(((PaymentResponse)data).AuthCode)
                        .append("\",\"ApprovedAmount\":\"").append(((PaymentResponse)data).ApprovedAmount)
                        .append("\",\"AvsResponse\":\"").append(((PaymentResponse)data).AvsResponse)
                        .append("\",\"BogusAccountNum\":\"").append(((PaymentResponse)data).BogusAccountNum)
                        .append("\",\"CardType\":\"").append(((PaymentResponse)data).CardType)
                        .append("\",\"CvResponse\":\"").append(((PaymentResponse)data).CvResponse)
                        .append("\",\"HostCode\":\"").append(((PaymentResponse)data).HostCode)
                        .append("\",\"HostResponse\":\"").append(((PaymentResponse)data).HostResponse)
                        .append("\",\"Message\":\"").append(((PaymentResponse)data).Message)
                        .append("\",\"RefNum\":\"").append(((PaymentResponse)data).RefNum)
                        .append("\",\"RemainingBalance\":\"").append(((PaymentResponse)data).RemainingBalance)
                        .append("\",\"ExtraBalance\":\"").append(((PaymentResponse)data).ExtraBalance)
                        .append("\",\"RequestedAmount\":\"").append(((PaymentResponse)data).RequestedAmount)
                        .append("\",\"Timestamp\":\"").append(((PaymentResponse)data).Timestamp)
                        .append("\",\"SigFileName\":\"").append(((PaymentResponse)data).SigFileName)
                        .append("\",\"SignData\":\"").append(((PaymentResponse)data).SignData)
                        .append("\",\"CardInfo\": {\"CardBin\":\"").append(((PaymentResponse)data).CardInfo.CardBin)
                        .append("\",\"NewCardBin\":\"").append(((PaymentResponse)data).CardInfo.NewCardBin)
                        .append("\",\"ProgramType\":\"").append(((PaymentResponse)data).CardInfo.ProgramType)
                        .append("\"},\"PaymentTransInfo\": {\"DiscountAmount\":\"").append(((PaymentResponse)data).PaymentTransInfo.DiscountAmount)
                        .append("\",\"ChargedAmount\":\"").append(((PaymentResponse)data).PaymentTransInfo.ChargedAmount)
                        .append("\",\"SignatureStatus\":\"").append(((PaymentResponse)data).PaymentTransInfo.SignatureStatus)
                        .append("\",\"Fps\":\"").append(((PaymentResponse)data).PaymentTransInfo.Fps)
                        .append("\",\"FpsSignature\":\"").append(((PaymentResponse)data).PaymentTransInfo.FpsSignature)
                        .append("\",\"FpsReceipt\":\"").append(((PaymentResponse)data).PaymentTransInfo.FpsReceipt)
                        .append("\",\"OrigTip\":\"").append(((PaymentResponse)data).PaymentTransInfo.OrigTip)
                        .append("\",\"EdcType\":\"").append(((PaymentResponse)data).PaymentTransInfo.EdcType)
                        .append("\",\"token\":\"").append(((PaymentResponse)data).PaymentTransInfo.Token)
                        .append("\",\"HRef\":\"").append(((PaymentResponse)data).PaymentTransInfo.HRef)
                        .append("\",\"SN\":\"").append(((PaymentResponse)data).PaymentTransInfo.SN)
                        .append("\",\"PrintLine1\":\"").append(((PaymentResponse)data).PaymentTransInfo.PrintLine1)
                        .append("\",\"PrintLine2\":\"").append(((PaymentResponse)data).PaymentTransInfo.PrintLine2)
                        .append("\",\"PrintLine3\":\"").append(((PaymentResponse)data).PaymentTransInfo.PrintLine3)
                        .append("\",\"PrintLine4\":\"").append(((PaymentResponse)data).PaymentTransInfo.PrintLine4)
                        .append("\",\"PrintLine5\":\"").append(((PaymentResponse)data).PaymentTransInfo.PrintLine5)
                        .append("\",\"SettlementDate\":\"").append(((PaymentResponse)data).PaymentTransInfo.SettlementDate)
                        .append("\",\"HostEchoData\":\"").append(((PaymentResponse)data).PaymentTransInfo.HostEchoData)
                        .append("\",\"PinStatusNum\":\"").append(((PaymentResponse)data).PaymentTransInfo.PinStatusNum)
                        .append("\",\"EwicBenefitExpd\":\"").append(((PaymentResponse)data).PaymentTransInfo.EwicBenefitExpd)
                        .append("\",\"EwicBalance\":\"").append(((PaymentResponse)data).PaymentTransInfo.EwicBalance)
                        .append("\",\"EwicDetail\":\"").append(((PaymentResponse)data).PaymentTransInfo.EwicDetail)
                        .append("\",\"ValidationCode\":\"").append(((PaymentResponse)data).PaymentTransInfo.ValidationCode)
                        .append("\",\"UserLanguageStatus\":\"").append(((PaymentResponse)data).PaymentTransInfo.UserLanguageStatus)
                        .append("\",\"ReverseAmount\":\"").append(((PaymentResponse)data).PaymentTransInfo.ReverseAmount)
                        .append("\",\"ReversalStatus\":\"").append(((PaymentResponse)data).PaymentTransInfo.ReversalStatus)
                        .append("\",\"TokenSerialNum\":\"").append(((PaymentResponse)data).PaymentTransInfo.TokenSerialNum)
                        .append("\",\"GlobalUid\":\"").append(((PaymentResponse)data).PaymentTransInfo.GlobalUid)
                        .append("\"},\"TransactionIntegrityClass\":\"").append(((PaymentResponse)data).TransactionIntegrityClass)
                        .append("\",\"GiftCardType\":\"").append(((PaymentResponse)data).GiftCardType)
                        .append("\",\"DebitAccountType\":\"").append(((PaymentResponse)data).DebitAccountType)
                        .append("\",\"TransactionRemainingAmount\":\"").append(((PaymentResponse)data).TransactionRemainingAmount)
                        .append("\",\"GatewayTransactionID\":\"").append(((PaymentResponse)data).GatewayTransactionID)
                        .append("\",\"HostDetailedMessage\":\"").append(((PaymentResponse)data).HostDetailedMessage)
                        .append("\",\"RetrievalReferenceNumber\":\"").append(((PaymentResponse)data).RetrievalReferenceNumber)
                        .append("\",\"EDCType\":\"").append(((PaymentResponse)data).EDCType)
                        .append("\",\"MaskedPAN\":\"").append(((PaymentResponse)data).MaskedPAN)
                        .append("\",\"Track1Data\":\"").append(((PaymentResponse)data).Track1Data)
                        .append("\",\"Track2Data\":\"").append(((PaymentResponse)data).Track2Data)
                        .append("\",\"Track3Data\":\"").append(((PaymentResponse)data).Track3Data)
                        .append("\",\"PaymentService2000\":\"").append(((PaymentResponse)data).PaymentService2000)
                        .append("\",\"AuthorizationResponse\":\"").append(((PaymentResponse)data).AuthorizationResponse)
                        .append("\",\"IssuerResponseCode\":\"").append(((PaymentResponse)data).IssuerResponseCode)
                        .append("\",\"AddlRspData\": { \"ACI\":\"").append(((PaymentResponse)data).AddlRspData.ACI)
                        .append("\",\"TransID\":\"").append(((PaymentResponse)data).AddlRspData.TransID)
                        .append("\",\"CardLevelResult\":\"").append(((PaymentResponse)data).AddlRspData.CardLevelResult)
                        .append("\",\"SourceReasonCode\":\"").append(((PaymentResponse)data).AddlRspData.SourceReasonCode)
                        .append("\",\"BankNetData\":\"").append(((PaymentResponse)data).AddlRspData.BankNetData)
                        .append("\",\"POSEntryModeChg\":\"").append(((PaymentResponse)data).AddlRspData.POSEntryModeChg)
                        .append("\",\"TranEditErrCode\":\"").append(((PaymentResponse)data).AddlRspData.TranEditErrCode)
                        .append("\",\"DiscProcCode\":\"").append(((PaymentResponse)data).AddlRspData.DiscProcCode)
                        .append("\",\"DiscPOSEntry\":\"").append(((PaymentResponse)data).AddlRspData.DiscPOSEntry)
                        .append("\",\"DiscRespCode\":\"").append(((PaymentResponse)data).AddlRspData.DiscRespCode)
                        .append("\",\"POSData\":\"").append(((PaymentResponse)data).AddlRspData.POSData)
                        .append("\",\"DiscTransQualifier\":\"").append(((PaymentResponse)data).AddlRspData.DiscTransQualifier)
                        .append("\",\"DiscNRID\":\"").append(((PaymentResponse)data).AddlRspData.DiscNRID)
                        .append("\",\"TrnmsnDateTime\":\"").append(((PaymentResponse)data).AddlRspData.TrnmsnDateTime)
                        .append("\",\"OrigSTAN\":\"").append(((PaymentResponse)data).AddlRspData.OrigSTAN)
                        .append("\",\"CVVErrorCode\":\"").append(((PaymentResponse)data).AddlRspData.CVVErrorCode)
                        .append("\",\"XCodeResp\":\"").append(((PaymentResponse)data).AddlRspData.XCodeResp)
                        .append("\",\"AthNtwkID\":\"").append(((PaymentResponse)data).AddlRspData.AthNtwkID)
                        .append("\",\"TermEntryCapablt\":\"").append(((PaymentResponse)data).AddlRspData.TermEntryCapablt)
                        .append("\",\"POSEntryMode\":\"").append(((PaymentResponse)data).AddlRspData.POSEntryMode)
                        .append("\",\"ServCode\":\"").append(((PaymentResponse)data).AddlRspData.ServCode)
                        .append("\",\"SpendQInd\":\"").append(((PaymentResponse)data).AddlRspData.SpendQInd)
                        .append("\",\"WltID\":\"").append(((PaymentResponse)data).AddlRspData.WltID)
                        .append("\",\"LocalDateTime\":\"").append(((PaymentResponse)data).AddlRspData.LocalDateTime)
                        .append("\",\"EMVTags\":\"").append(((PaymentResponse)data).AddlRspData.EMVTags)
                        .append("\"},\"ExtData\":\"").append(((PaymentResponse)data).ExtData)
                        .append("\",\"Restaurant\": { \"TableNumber\":\"").append(((PaymentResponse)data).Restaurant.TableNumber)
                        .append("\",\"GuestNumber\":\"").append(((PaymentResponse)data).Restaurant.GuestNumber)
                        .append("\",\"TicketNumber\":\"").append(((PaymentResponse)data).Restaurant.TicketNumber)
                        .append("\"},\"Multi-Merchant\": { \"Id\":\"").append(((PaymentResponse)data).MultiMerchant.Id)
                        .append("\",\"Name\":\"").append(((PaymentResponse)data).MultiMerchant.Name)
                        .append("\"},\"PaymentEmvTag\": { \"TC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Tc)
                        .append("\",\"TVR\":\"").append(((PaymentResponse)data).PaymentEmvTag.Tvr)
                        .append("\",\"AID\":\"").append(((PaymentResponse)data).PaymentEmvTag.Aid)
                        .append("\",\"TSI\":\"").append(((PaymentResponse)data).PaymentEmvTag.Tsi)
                        .append("\",\"ATC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Atc)
                        .append("\",\"APPLAB\":\"").append(((PaymentResponse)data).PaymentEmvTag.AppLabel)
                        .append("\",\"APPPN\":\"").append(((PaymentResponse)data).PaymentEmvTag.AppPreferName)
                        .append("\",\"IAD\":\"").append(((PaymentResponse)data).PaymentEmvTag.Iad)
                        .append("\",\"ARC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Arc)
                        .append("\",\"CID\":\"").append(((PaymentResponse)data).PaymentEmvTag.Cid)
                        .append("\",\"CVM\":\"").append(((PaymentResponse)data).PaymentEmvTag.Cvm)
                        .append("\",\"AC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Ac)
                        .append("\",\"AIP\":\"").append(((PaymentResponse)data).PaymentEmvTag.Aip)
                        .append("\",\"AVN\":\"").append(((PaymentResponse)data).PaymentEmvTag.Avn)
                        .append("\",\"IssuerAuthData\":\"").append(((PaymentResponse)data).PaymentEmvTag.IssuerAuthData)
                        .append("\",\"CDOL2\":\"").append(((PaymentResponse)data).PaymentEmvTag.Cdol2)
                        .append("\",\"HRED\":\"").append(((PaymentResponse)data).PaymentEmvTag.Hred)
                        .append("\",\"TacDefault\":\"").append(((PaymentResponse)data).PaymentEmvTag.TacDefault)
                        .append("\",\"TacDenial\":\"").append(((PaymentResponse)data).PaymentEmvTag.TacDenial)
                        .append("\",\"TacOnline\":\"").append(((PaymentResponse)data).PaymentEmvTag.TacOnline)
                        .append("\",\"IacDefault\":\"").append(((PaymentResponse)data).PaymentEmvTag.IacDefault)
                        .append("\",\"IacDenial\":\"").append(((PaymentResponse)data).PaymentEmvTag.IacDenial)
                        .append("\",\"IacOnline\":\"").append(((PaymentResponse)data).PaymentEmvTag.IacOnline)
                        .append("\",\"AUC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Auc)
                        .append("\",\"ARQC\":\"").append(((PaymentResponse)data).PaymentEmvTag.Arqc)
                        .append("\"},\"FleetCard\": { \"Odometer\":\"").append(((PaymentResponse)data).FleetCard.Odometer)
                        .append("\",\"VehicleNumber\":\"").append(((PaymentResponse)data).FleetCard.VehicleNumber)
                        .append("\",\"JobNumber\":\"").append(((PaymentResponse)data).FleetCard.JobNumber)
                        .append("\",\"DriverId\":\"").append(((PaymentResponse)data).FleetCard.DriverId)
                        .append("\",\"EmployeeNumber\":\"").append(((PaymentResponse)data).FleetCard.EmployeeNumber)
                        .append("\",\"LicenseNumber\":\"").append(((PaymentResponse)data).FleetCard.LicenseNumber)
                        .append("\",\"JobId\":\"").append(((PaymentResponse)data).FleetCard.JobId)
                        .append("\",\"DepartmentNumber\":\"").append(((PaymentResponse)data).FleetCard.DepartmentNumber)
                        .append("\",\"CustomerData\":\"").append(((PaymentResponse)data).FleetCard.CustomerData)
                        .append("\",\"UserId\":\"").append(((PaymentResponse)data).FleetCard.UserId)
                        .append("\",\"VehicleId\":\""), ((PaymentResponse)data).FleetCard.VehicleId,
                    "\"}}"),
        " }");
    }
}
