/*
 * Runs the account-entry step of an EMV card transaction and relays the host app's answers to
 * whichever prompt state is active. The static inputAccountWithEMV method submits one of two tasks
 * to TaskExecutor. InputAccountRequest.pack turns the caller's settings into a ManageRequest, and
 * InputAccountResponse.unpack copies a ManageResponse back into plain fields. While the step runs,
 * the singleton's handle methods register a step callback for a named state and then send a
 * code/value JSON to that state. The data goes out only if that state is at the top of the
 * inherited currentStateStack. Listeners stored on the singleton are shared by every caller until
 * unregisterAll or a later handle call replaces them.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.renvanix.CommSetting;
import com.pax.renvanix.ManageRequest;
import com.pax.renvanix.ManageResponse;
import com.pax.renvanix.RenvaNixCommon;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BaseRenvaNixCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.util.RequestPacker;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.device.TaskExecutor;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Collections;
import java.util.List;

public class InputAccount extends FullIntegrationBase {
    /**
     * Listener and callback fields live on the shared singleton, so a new registration replaces
     * the previous one for every caller; unregisterAll clears cardEventListener,
     * enterSecurityCallback and processingMessageUpdateCallback, while reportStatusListener and
     * inputCardNumCallback keep their value until reassigned.
     */
    public CardEventListener cardEventListener;
    public ReportStatusListener reportStatusListener;
    public ProcessingMessageUpdateCallback processingMessageUpdateCallback;
    public InputCardNumCallback inputCardNumCallback;
    public EnterSecurityCallBack enterSecurityCallback;

    /**
     * Created lazily by getInstance and then reused for the life of the process; every handle
     * method and the compat callback go through this one object.
     */
    public static InputAccount instance;

    /**
     * Synchronized so that two threads calling this for the first time at once still end up
     * sharing one instance.
     */
    public static synchronized InputAccount getInstance() {
        if (instance == null) {
            instance = new InputAccount();
        }
        return instance;
    }

    /**
     * Only the state at the top of currentStateStack is addressed; returns false when the stack is
     * empty, no sender is set, the state disallows area messages, or the sender reports a version
     * code of zero or less. True means sendToState was called, not that the far side acted on it.
     */
    public boolean hideInputArea() {
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo currentStateInfo = currentStateStack.peek();
            if (messageSender != null && currentStateInfo.canSendArea() && messageSender.getVersionCode() > 0) {
                sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "HIDE_FLOATVIEW")),
                                currentStateInfo.getState());
                return true;
            }
        }
        return false;
    }

    /**
     * Same gates as hideInputArea, but sends the RESUME_FLOATVIEW value, so the two calls are
     * meant to be paired around the same top state.
     */
    public boolean resumeInputArea() {
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo currentStateInfo = currentStateStack.peek();
            if (messageSender != null && currentStateInfo.canSendArea() && messageSender.getVersionCode() > 0) {
                sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "RESUME_FLOATVIEW")),
                                currentStateInfo.getState());
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the data only if the given state is the current one.
     */
    public final void sendToState(String data, String state) {
        // The state argument must be non-null because equals is called on it, and messageSender is
        // used without a null check once the state matches, so callers must ensure a sender
        // exists. Data for a state that is not on top is dropped silently.
        if (!currentStateStack.isEmpty() && state.equals(currentStateStack.peek().getState())) {
            messageSender.send(state, data);
        }
    }

    /**
     * Uses the same version-code gate that skipInputCVV applies before it sends BY_PASS, so
     * callers can check support first and avoid a false return.
     */
    public boolean isSupportSkipInputCVV() {
        return messageSender != null && messageSender.getVersionCode() > 0;
    }

    /**
     * The VCODE step callback is registered before the support check, so it stays registered even
     * when this returns false; a true return still sends nothing if VCODE is not the current
     * state.
     */
    public boolean skipInputCVV(CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("skipInputCVV");

        setCurrentStepCallback("VCODE", currentStepCallback);

        if (messageSender != null && messageSender.getVersionCode() > 0) {
            sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "BY_PASS")),
                            "VCODE");
            return true;
        }

        return false;
    }

    /**
     * The values are passed on as offsetX, offsetY, width, height, which differs from this
     * method's parameter order. Unlike hide and resume, there is no version-code check; the result
     * is whatever messageSender.sendInputArea returns.
     */
    public boolean sendInputArea(int width, int height, int offsetX, int offsetY) {
        if (currentStateStack.isEmpty()) {
            return false;
        }

        IOneStep.CurrentStateInfo currentStateInfo = currentStateStack.peek();
        if (messageSender != null && currentStateInfo.canSendArea()) {
            return messageSender.sendInputArea(currentStateInfo.getState(),
                            RequestPacker.packInputAreaJson(offsetX, offsetY, width, height, currentStateInfo.getState()));
        } else {
            return false;
        }
    }

    public void setReportStatusListener(ReportStatusListener reportStatusListener) {
        this.reportStatusListener = reportStatusListener;
    }

    /**
     * Calls the base cleanup first, then drops the card, security and processing listeners so the
     * singleton no longer holds them between transactions.
     */
    @Override
    public void unregisterAll() {
        super.unregisterAll();
        cardEventListener = null;
        enterSecurityCallback = null;
        processingMessageUpdateCallback = null;
    }

    /**
     * Starts the input account step with EMV.
     * <p>
     * Without a step callback, or when the communication type is not AIDL, the step runs without step callbacks.
     * <p>
     *
     * @param context      Android context
     * @param request      Input account request
     * @param settings     Communication settings
     * @param listener     Receives the result of the step
     * @param callback     Step callback, used only over AIDL
     */
    public static void inputAccountWithEMV(Context context,
                                           InputAccountRequest request,
                                           CommSetting settings,
                                           BaseRenvaNixCallback<InputAccountResponse> listener,
                                           InputAccountCallback callback) {
        // A fresh container and result holder are made for each call and passed to whichever task
        // runs; the container is initialized before either task receives it.
        IOneStep.HandlerRunnerContainer container = new IOneStep.HandlerRunnerContainer();
        container.init();
        ResultHolder holder = new ResultHolder();
        // Step callbacks are used only over AIDL with a non-null callback. Any other communication
        // type, or a null callback, runs the task without them. Both tasks run through runOnPrimary.
        if (callback == null || !"AIDL".equals(settings.getType())) {
            TaskExecutor.getInstance().runOnPrimary(new InputAccountNoCallbackTask(context, request, settings, listener, container, holder));

        } else {
            TaskExecutor.getInstance().runOnPrimary(new InputAccountTask(context, request, settings, listener, callback, container, holder));
        }
    }

    /**
     * Set an input account request
     */
    public static class InputAccountRequest extends BaseRequest<ManageRequest> {
        /**
         * Most entry flags default to the empty string and are copied into the ManageRequest
         * unchanged, while the scanner and camera flags start at "0" and trackDataSentinel at "1".
         */
        public String edcType = "";
        public String transType = "";
        public String amount = "";
        public String cashBackAmt = "";
        public String magneticSwipeEntryFlag = "";
        public String manualEntryFlag = "";
        public String fallbackSwipeEntryFlag = "";
        public String contactlessEntryFlag = "";
        public String contactEmvEntryFlag = "";
        public String laserScannerFlag = "0";
        public String frontCameraFlag = "0";
        public String rearCameraFlag = "0";
        public String fallbackInsertEntryFlag = "";
        public String expiryDatePrompt = "";
        public String cvvPrompt = "";
        public String zipPrompt = "";
        public String encryptionFlag = "";
        public String keySlot = "";
        /**
         * Each length and the timeout exist twice, as an int and as text; the has flags below
         * decide which form getters and pack read. The int defaults 10 and 19 matter only when the
         * matching flag is true.
         */
        public int minAccountLength = 10;
        public String minAccountLengthText = "";
        public int maxAccountLength = 19;
        public String maxAccountLengthText = "";

        /**
         * Final and created with the request, so callers fill it in through
         * getTerminalConfiguration rather than replacing it; pack copies eight of its values.
         */
        public final TerminalConfiguration terminalConfiguration = new TerminalConfiguration();
        public String tagList = "";
        public int timeOut;
        public String timeOutText = "";
        public String continuousScreen = "";
        /**
         * Final and fixed at the empty string; pack still passes it, and cardTypeBitmap, to
         * addExtDataField together with reportStatus.
         */
        public final String amountLine = "";
        public final String cardTypeBitmap = "";
        public String paddingChar = "";
        public String trackDataSentinel = "1";
        /*
         * Whether the int value was set; otherwise the text value is used.
         */
        public Boolean hasTimeOut = false;
        /**
         * Set to true only by the int setters. All reads go through Boolean.TRUE.equals, so a null
         * flag counts as unset and the text value is used.
         */
        public Boolean hasMinAccountLength = false;
        public Boolean hasMaxAccountLength = false;

        public String ksnFlag = "";
        public String reportStatus = "";
        /**
         * Starts as the immutable Collections.emptyList, so callers must replace it through
         * setCustomData instead of adding to it, or they get UnsupportedOperationException.
         * getCustomData returns it through an unchecked raw-to-generic conversion.
         */
        public List customData = Collections.emptyList();
        public String fallbackToManualEntryFlag = "";

        /**
         * Not final, so setCustomMACInformation may set it to null; pack then skips the MAC block
         * and leaves the ManageRequest's own value.
         */
        public CustomMACInformation customMACInformation = new CustomMACInformation();

        public String getAmount() {
            return amount;
        }

        public String getAmountLine() {
            return amountLine;
        }

        public String getCashBackAmt() {
            return cashBackAmt;
        }

        public String getContactEMVEntryFlag() {
            return contactEmvEntryFlag;
        }

        public String getContactlessEntryFlag() {
            return contactlessEntryFlag;
        }

        public String getContinuousScreen() {
            return continuousScreen;
        }

        public List<String> getCustomData() {
            return customData;
        }

        public CustomMACInformation getCustomMACInformation() {
            return customMACInformation;
        }

        public String getEdcType() {
            return edcType;
        }

        public String getEncryptionFlag() {
            return encryptionFlag;
        }

        public String getExpiryDatePrompt() {
            return expiryDatePrompt;
        }

        public String getFallbackInsertEntryFlag() {
            return fallbackInsertEntryFlag;
        }

        public String getFallbackToManualEntryFlag() {
            return fallbackToManualEntryFlag;
        }

        public String getFrontCameraFlag() {
            return frontCameraFlag;
        }

        public String getKeySLot() {
            return keySlot;
        }

        public String getLaserScannerFlag() {
            return laserScannerFlag;
        }

        public String getMagneticSwipeEntryFlag() {
            return magneticSwipeEntryFlag;
        }

        public String getManualEntryFlag() {
            return manualEntryFlag;
        }

        public int getMaxAccountLength() {
            // When no int was set, the text is parsed and the result is written back into
            // maxAccountLength without setting the flag. For example, "16" returns 16, while "", "
            // 16" or "abc" throw NumberFormatException and store and return 0. pack keeps sending
            // the text form.
            if (Boolean.TRUE.equals(hasMaxAccountLength)) {
                return maxAccountLength;
            } else {
                try {
                    int len = Integer.parseInt(maxAccountLengthText);
                    maxAccountLength = len;
                    return maxAccountLength;
                } catch (NumberFormatException e) {
                    maxAccountLength = 0;
                    return 0;
                }
            }
        }

        public int getMinAccountLength() {
            // Mirrors getMaxAccountLength: "8" yields 8; empty or non-numeric text yields 0, and
            // both results overwrite minAccountLength. The 10 default is lost after the first call
            // made while the flag is unset.
            if (Boolean.TRUE.equals(hasMinAccountLength)) {
                return minAccountLength;
            } else {
                try {
                    int len = Integer.parseInt(minAccountLengthText);
                    minAccountLength = len;
                    return minAccountLength;
                } catch (NumberFormatException e) {
                    minAccountLength = 0;
                    return 0;
                }
            }
        }

        public String getRearCameraFlag() {
            return rearCameraFlag;
        }

        public String getReportStatus() {
            return reportStatus;
        }

        public TerminalConfiguration getTerminalConfiguration() {
            return terminalConfiguration;
        }

        public int getTimeOut() {
            // Getter with a side effect: when no int was set, the parsed text replaces timeOut,
            // for example "120" gives 120 and "" gives 0. The flag stays false, so pack still
            // sends timeOutText.
            if (Boolean.TRUE.equals(hasTimeOut)) {
                return timeOut;
            } else {
                try {
                    timeOut = Integer.parseInt(timeOutText);
                    return timeOut;
                } catch (NumberFormatException e) {
                    timeOut = 0;
                    return 0;
                }
            }
        }

        public String getTransType() {
            return transType;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCVVPrompt(String cvvPrompt) {
            this.cvvPrompt = cvvPrompt;
        }

        public void setCashBackAmt(String cashBackAmt) {
            this.cashBackAmt = cashBackAmt;
        }

        public void setContactEMVEntryFlag(String contactEmvEntryFlag) {
            this.contactEmvEntryFlag = contactEmvEntryFlag;
        }

        public void setContactlessEntryFlag(String contactlessEntryFlag) {
            this.contactlessEntryFlag = contactlessEntryFlag;
        }

        public void setContinuousScreen(String continuousScreen) {
            this.continuousScreen = continuousScreen;
        }

        public void setCustomData(List<String> customData) {
            this.customData = customData;
        }

        public void setCustomMACInformation(
            CustomMACInformation customMACInformation) {
            this.customMACInformation = customMACInformation;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public void setEncryptionFlag(String encryptionFlag) {
            this.encryptionFlag = encryptionFlag;
        }

        public void setExpiryDatePrompt(String expiryDatePrompt) {
            this.expiryDatePrompt = expiryDatePrompt;
        }

        public void setFallbackInsertEntryFlag(String fallbackInsertEntryFlag) {
            this.fallbackInsertEntryFlag = fallbackInsertEntryFlag;
        }

        public void setFallbackSwipeEntryFlag(String fallbackSwipeEntryFlag) {
            this.fallbackSwipeEntryFlag = fallbackSwipeEntryFlag;
        }

        public void setFallbackToManualEntryFlag(String fallbackToManualEntryFlag) {
            this.fallbackToManualEntryFlag = fallbackToManualEntryFlag;
        }

        public void setFrontCameraFlag(String frontCameraFlag) {
            this.frontCameraFlag = frontCameraFlag;
        }

        public void setKeySLot(String keySlot) {
            this.keySlot = keySlot;
        }

        public void setKsnFlag(String ksnFlag) {
            this.ksnFlag = ksnFlag;
        }

        public void setLaserScannerFlag(String laserScannerFlag) {
            this.laserScannerFlag = laserScannerFlag;
        }

        public void setMagneticSwipeEntryFlag(String magneticSwipeEntryFlag) {
            this.magneticSwipeEntryFlag = magneticSwipeEntryFlag;
        }

        public void setManualEntryFlag(String manualEntryFlag) {
            this.manualEntryFlag = manualEntryFlag;
        }

        public void setMaxAccountLength(int maxAccountLength) {
            // Setting the flag makes the int win over the text from then on. A later
            // setMaxAccountLength(String) stores text but does not clear the flag, so the int is
            // used whatever the call order.
            this.maxAccountLength = maxAccountLength;
            this.hasMaxAccountLength = true;
        }

        public void setMinAccountLength(int minAccountLength) {
            this.minAccountLength = minAccountLength;
            this.hasMinAccountLength = true;
        }

        public void setPaddingChar(String paddingChar) {
            this.paddingChar = paddingChar;
        }

        public void setRearCameraFlag(String rearCameraFlag) {
            this.rearCameraFlag = rearCameraFlag;
        }

        public void setReportStatus(String reportStatus) {
            this.reportStatus = reportStatus;
        }

        public void setTagList(String tagList) {
            this.tagList = tagList;
        }

        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
            this.hasTimeOut = true;
        }

        public void setTrackDataSentinel(String trackDataSentinel) {
            this.trackDataSentinel = trackDataSentinel;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        public void setZipPrompt(String zipPrompt) {
            this.zipPrompt = zipPrompt;
        }

        /**
         * The String overloads only store text and never touch the has flags; the text reaches
         * pack unparsed, so a non-numeric value is sent as is.
         */
        public void setMaxAccountLength(String maxAccountLength) {
            this.maxAccountLengthText = maxAccountLength;
        }

        public void setMinAccountLength(String minAccountLength) {
            this.minAccountLengthText = minAccountLength;
        }

        /**
         * Same pattern as the length text setters: pack sends this string unchanged unless
         * setTimeOut(int) was called at some point.
         */
        public void setTimeOut(String timeOut) {
            this.timeOutText = timeOut;
        }

        @Override
        public ManageRequest pack() {
            ManageRequest request = new ManageRequest();
            request.EDCType = request.ParseEDCType(this.edcType);
            request.Trans = request.ParseTrans(this.transType);
            request.TransType = request.ParseTransType("INPUTACCOUNTWITHEMV");
            request.Amount = amount;
            request.CashBackAmt = cashBackAmt;
            request.MagneticSwipeEntryFlag = magneticSwipeEntryFlag;
            request.ManualEntryFlag = manualEntryFlag;
            request.ContactlessEntryFlag = contactlessEntryFlag;
            request.ContactEMVEntryFlag = contactEmvEntryFlag;
            request.FallbackSwipeEntryFlag = fallbackSwipeEntryFlag;
            request.ScannerEntryFlag = laserScannerFlag;
            request.FrontCameraFlag = frontCameraFlag;
            request.RearCameraFlag = rearCameraFlag;
            request.ExpiryDatePrompt = expiryDatePrompt;
            request.CVVPrompt = cvvPrompt;
            request.ZipCodePrompt = zipPrompt;
            request.EncryptionFlag = encryptionFlag;
            request.KeySlot = keySlot;
            request.PaddingChar = paddingChar;
            request.TrackDataSentinel = trackDataSentinel;
            request.ContinuousScreen = continuousScreen;
            request.FallbackInsertEntryFlag = fallbackInsertEntryFlag;
            // The int wins when its setter was used. For example, setMinAccountLength(12) sends
            // "12", setMinAccountLength("8") alone sends "8", and neither sends the empty default
            // text.
            request.MINAccountLength = Boolean.TRUE.equals(hasMinAccountLength) ? String.valueOf(minAccountLength) : minAccountLengthText;
            request.MAXAccountLength = Boolean.TRUE.equals(hasMaxAccountLength) ? String.valueOf(maxAccountLength) : maxAccountLengthText;
            // Copies the kernel selection, date, time, currency, merchant category, sequence
            // number and CVM limit straight from the nested configuration, with no reformatting
            // here.
            if (terminalConfiguration != null) {
                request.EmvKernelConfigurationSelection = terminalConfiguration.getEmvKernelConfigurationSelection();
                request.TransactionDate = terminalConfiguration.getTransactionDate();
                request.TransactionTime = terminalConfiguration.getTransactionTime();
                request.CurrencyCode = terminalConfiguration.getCurrencyCode();
                request.CurrencyExponent = terminalConfiguration.getCurrencyExponent();
                request.MerchantCategoryCode = terminalConfiguration.getMerchantCategoryCode();
                request.TransactionSequenceNumber = terminalConfiguration.getTransactionSequenceNumber();
                request.TransactionCVMLimit = terminalConfiguration.getTransactionCVMLimit();
            }
            request.TagList = tagList;
            // Same choice as the account lengths: setTimeOut(300) sends "300", while only
            // setTimeOut("300") also sends "300" but taken from the text field.
            request.TimeOut = Boolean.TRUE.equals(hasTimeOut) ? String.valueOf(timeOut) : timeOutText;
            // ExtData is the concatenation of three addExtDataField results in a fixed order:
            // AmountLine, ReportStatus, CardTypeBitmap. The format of each piece is whatever
            // addExtDataField produces.
            request.ExtData = addExtDataField("AmountLine", amountLine)
                            + addExtDataField("ReportStatus", reportStatus)
                            + addExtDataField("CardTypeBitmap", cardTypeBitmap);
            request.KSNFlag = ksnFlag;
            request.CustomData = customData;
            request.FallbackToManualEntryFlag = fallbackToManualEntryFlag;

            /*CustomMACInformation*/
            if (customMACInformation != null) {
                // The request-side MAC settings are copied field by field into a new
                // ManageRequest.CustomMACInformation, so later changes to customMACInformation do
                // not affect a request that has already been packed.
                ManageRequest.CustomMACInformation macInformation = new ManageRequest.CustomMACInformation();
                macInformation.KeySlot = customMACInformation.getKeySlot();
                macInformation.KeyType = customMACInformation.getKeyType();
                macInformation.Data = customMACInformation.getData();
                macInformation.WorkMode = customMACInformation.getWorkMode();
                request.CustomMACInformation = macInformation;
            }
            return request;
        }
    }

    /**
     * Set an input account response
     */
    public static class InputAccountResponse extends BaseResponse<ManageResponse> {
        /**
         * Fields without an initializer stay null until unpack runs; the ones initialized to ""
         * can still become null if the ManageResponse holds null there.
         */
        public String vasCode;
        public String[] vasData;
        public String ndefData;
        public String entryMode;
        public String track1Data;
        public String track2Data;
        public String track3Data;
        public String pan;
        public String maskedPan;
        public String barcodeType;
        public String barcodeData;
        public String ksn;
        public String encryptionTransmissionBlock;
        public String emvData = "";
        public String encryptedEmvTlvData = "";
        public String encryptedSensitiveTlvData = "";
        public String expiry = "";
        public String cvvCode = "";
        public String zipCode = "";
        public String cardholder = "";
        public String serviceCode = "";
        public String contactlessTransactionPath = "";
        public String authorizationResult = "";
        public String signatureFlag = "";
        public String onlinePinFlag = "";
        public String cvm = "";
        public String pinpadType = "";
        public String luhnValidationResult = "";
        public List customEncryptedData = Collections.emptyList();
        /**
         * Final, so unpack writes into this one object through its setters; a reference taken from
         * getCustomMACInfo before unpack sees the new values afterwards.
         */
        public final CustomMACInfo customMACInfo = new CustomMACInfo();

        public String getAuthorizationResult() {
            return authorizationResult;
        }

        public String getBarcodeData() {
            return barcodeData;
        }

        public String getBarcodeType() {
            return barcodeType;
        }

        public String getCVVCode() {
            return cvvCode;
        }

        public String getCardholder() {
            return cardholder;
        }

        public String getContactlessTransactionPath() {
            return contactlessTransactionPath;
        }

        public List<String> getCustomEncryptedData() {
            return customEncryptedData;
        }

        public CustomMACInfo getCustomMACInfo() {
            return customMACInfo;
        }

        public String getCvm() {
            return cvm;
        }

        public String getEmvData() {
            return emvData;
        }

        public String getEncryptedEMVTLVData() {
            return encryptedEmvTlvData;
        }

        public String getEncryptedSensitiveTLVData() {
            return encryptedSensitiveTlvData;
        }

        public String getEncryptionTransmissionBlock() {
            return encryptionTransmissionBlock;
        }

        public String getEntryMode() {
            return entryMode;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getKsn() {
            return ksn;
        }

        public String getLuhnValidationResult() {
            return luhnValidationResult;
        }

        public String getMaskedPAN() {
            return maskedPan;
        }

        public String getNDEFData() {
            return ndefData;
        }

        public String getOnlinePINFlag() {
            return onlinePinFlag;
        }

        public String getPan() {
            return pan;
        }

        public String getPinpadType() {
            return pinpadType;
        }

        public String getServiceCode() {
            return serviceCode;
        }

        public String getSignatureFlag() {
            return signatureFlag;
        }

        public String getTrack1Data() {
            return track1Data;
        }

        public String getTrack2Data() {
            return track2Data;
        }

        public String getTrack3Data() {
            return track3Data;
        }

        public String getVASCode() {
            return vasCode;
        }

        public String[] getVASData() {
            return vasData;
        }

        public String getZipCode() {
            return zipCode;
        }

        @Override
        public void unpack(ManageResponse manageResponse) {
            // A null response leaves every field at its default, including resultCode and
            // resultTxt from the base class, so callers cannot tell it apart from an empty reply
            // by the fields alone.
            if (manageResponse == null) {
                return;
            }
            resultCode = manageResponse.ResultCode;
            resultTxt = manageResponse.ResultTxt;
            entryMode = manageResponse.EntryMode;
            track1Data = manageResponse.Track1Data;
            track2Data = manageResponse.Track2Data;
            track3Data = manageResponse.Track3Data;
            pan = manageResponse.PAN;
            maskedPan = manageResponse.MaskedPAN;
            barcodeType = manageResponse.BarcodeType;
            barcodeData = manageResponse.BarcodeData;
            ksn = manageResponse.KSN;
            encryptionTransmissionBlock = manageResponse.EncryptionTransmissionBlock;
            contactlessTransactionPath = manageResponse.ContactlessTransactionPath;
            authorizationResult = manageResponse.AuthorizationResult;
            signatureFlag = manageResponse.SignatureFlag;
            onlinePinFlag = manageResponse.OnlinePINFlag;
            emvData = manageResponse.EMVData;
            encryptedEmvTlvData = manageResponse.EncryptedEMVTLVData;
            encryptedSensitiveTlvData = manageResponse.EncryptedSensitiveTLVData;
            expiry = manageResponse.ExpiryDate;
            cardholder = manageResponse.CardHolderName;
            serviceCode = manageResponse.ServiceCode;
            cvvCode = manageResponse.CVVCode;
            zipCode = manageResponse.ZipCode;
            // VASResponseInfo and CustomMACInfo on the ManageResponse are dereferenced without a
            // null check, so any non-null response must carry both nested objects or unpack throws
            // part way through.
            vasCode = manageResponse.VASResponseInfo.VASCode;
            vasData = manageResponse.VASResponseInfo.VASData;
            ndefData = manageResponse.VASResponseInfo.NDEFData;
            // CVM is not a ManageResponse field; it is read out of the ExtData string by the key
            // CVM using RenvaNixCommon.readFromExt.
            cvm = RenvaNixCommon.readFromExt(manageResponse.ExtData, "CVM");
            pinpadType = manageResponse.PinpadType;
            luhnValidationResult = manageResponse.LuhnValidationResult;
            // The list reference is taken as is from the response rather than copied, so later
            // changes to the response's list show up here too.
            customEncryptedData = manageResponse.CustomEncryptedData;
            customMACInfo.setData(manageResponse.CustomMACInfo.Data);
            customMACInfo.setKSN(manageResponse.CustomMACInfo.KSN);
        }

        /**
         * Holds the MAC data and KSN returned with the response; both start as empty strings and
         * are overwritten by unpack.
         */
        public static class CustomMACInfo {
            public String data = "";
            public String ksn = "";

            public String getData() {
                return data;
            }

            public String getKSN() {
                return ksn;
            }

            public void setData(String data) {
                this.data = data;
            }

            public void setKSN(String ksn) {
                this.ksn = ksn;
            }
        }
    }

    /**
     * Request-side MAC settings; pack copies keySlot, keyType, data and workMode into the
     * ManageRequest, and all four default to the empty string.
     */
    public static class CustomMACInformation {
        /**
         * Key type.
         */
        public String keyType = "";
        /**
         * Work mode.
         */
        public String workMode = "";
        /**
         * Key slot index.
         */
        public String keySlot = "";
        /**
         * Data.
         */
        public String data = "";

        public String getData() {
            return data;
        }

        public String getKeySlot() {
            return keySlot;
        }

        public String getKeyType() {
            return keyType;
        }

        public String getWorkMode() {
            return workMode;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setKeySlot(String keySlot) {
            this.keySlot = keySlot;
        }

        public void setKeyType(String keyType) {
            this.keyType = keyType;
        }

        public void setWorkMode(String workMode) {
            this.workMode = workMode;
        }
    }

    /**
     * Used by the handleInputCardNum overload that takes it. It is stored in inputCardNumCallback
     * and also wrapped as the INPUT_ACCOUNT step callback; implementers must supply onSuccess and
     * onFail.
     */
    public interface InputCardNumCallback {
		/**
		 * Receives the Luhn validation result; does nothing by default.
		 *
		 * @param result Luhn validation result
		 */
		default void onLuhnCheckResults(String result) {
		}
		
        void onSuccess(String account);

        void onFail(String code, String message);

    }

    /**
     * Plain holder passed whole to RequestPacker.packInputAreaJson; it has no defaults, so unset
     * ints are 0, and unset strings and the image array are null.
     */
    public static class InputAreaParams {
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public String strokeColor;
        public int strokeWidth;
        public byte[] leftImg;
        public int imgWidth;
        public int imgHeight;
        public int cornerRadius;
        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public String hint;
    }

    /**
     * operations of input account request and callback, based on needs
     */
    public interface InputAccountCallback extends BaseAIDLCallback {
        void onInputAccountStart();

        void onSelectEMVApp(List<String> emvAppList);

        void onWarnRemoveCard();

        void onProcessing(String cmdStatus, String txtMsg);

        void onEnterExpiryDate();

        void onEnterCVV();

        void onEnterZip();
    }

    /**
     * Answers the language selection step by default.
     */
    public static abstract class InputAccountCallbackCompat implements InputAccountCallback {
        /**
         * Replies through the singleton with an EmptyCurrentStepCallback, so the CHOOSE_LANGUAGE
         * state gets an empty value with code 0 and any step result is discarded. Subclasses
         * override it to answer differently.
         */
        public void onSelectLanguage(String languageFlag) {
            InputAccount.getInstance().handleSelectLanguage(new EmptyCurrentStepCallback());
        }
    }

    public interface EnterSecurityCallBack extends BaseEnterSecurityCallback {
    }

    /**
     * Stored by handleInputAccount and cleared by unregisterAll; it receives event ids as plain
     * strings.
     */
    public interface CardEventListener {
        void onEvent(String eventId);
    }

    /**
     * Set only through setReportStatusListener; unregisterAll leaves it in place.
     */
    public interface ReportStatusListener {
        void onReportStatus(int type);
    }

    /**
     * Stored by handleProcessing and cleared by unregisterAll.
     */
    public interface ProcessingMessageUpdateCallback {
        void onUpdate(String cmdStatus, String txtMsg);
    }

    /**
     * Only registers the INPUT_ACCOUNT step callback and card listener; nothing is sent to the
     * state, unlike the handleInputCardNum overloads.
     */
    public void handleInputAccount(CurrentStepCallback currentStepCallback, CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
        LogStaticWrapper.getLog().v("handleInputAccount");
        setCurrentStepCallback("INPUT_ACCOUNT", currentStepCallback);
    }

    /**
     * Registers the VCODE callback first, then sends the CVV as the value with code 0. If VCODE is
     * not the current state, the value is dropped while the callback stays registered.
     */
    public void handleInputCVV(String cvv, CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleInputCVV");
        setCurrentStepCallback("VCODE", currentStepCallback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, cvv)),
                        "VCODE");

    }

    public void handleInputCardNum(String cardNum, InputCardNumCallback callback) {
        LogStaticWrapper.getLog().v("handleInputCardNum");
        inputCardNumCallback = callback;
        // The plain callback is kept in inputCardNumCallback and also wrapped in
        // InputCardNumStepCallback, which serves as the step callback.
        setCurrentStepCallback("INPUT_ACCOUNT", new InputCardNumStepCallback(callback));
        // The card number travels as the value with code 0 and reaches the terminal only when
        // INPUT_ACCOUNT is the current state.
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, cardNum)),
                        "INPUT_ACCOUNT");
    }

    /**
     * This overload leaves inputCardNumCallback untouched, so a callback stored by the other
     * overload stays there after this call.
     */
    public void handleInputCardNum(String cardNum, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleInputCardNum");
        setCurrentStepCallback("INPUT_ACCOUNT", callback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, cardNum)),
                        "INPUT_ACCOUNT");
    }

    /**
     * Same order as the other handlers: register the EXP_DATE callback, then send the expiry as
     * is. No format check is done here.
     */
    public void handleInputExpiry(String expiry,
                                  CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleInputExpiry");
        setCurrentStepCallback("EXP_DATE", currentStepCallback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, expiry)),
                        "EXP_DATE");
    }

    /**
     * Sends the zip code unchanged to ZIP_CODE after registering the callback; it is dropped if
     * another state is on top.
     */
    public void handleInputZip(String zip,
                               CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleInputZip");
        setCurrentStepCallback("ZIP_CODE", currentStepCallback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, zip)),
                        "ZIP_CODE");
    }

    /**
     * Stores the message-update callback and registers the STATE_PROCESSING step callback; no data
     * is sent.
     */
    public void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback,
                                 CurrentStepCallback currentStepCallback) {
        this.processingMessageUpdateCallback = processingMessageUpdateCallback;
        LogStaticWrapper.getLog().v("handleProcessing");
        setCurrentStepCallback("STATE_PROCESSING", currentStepCallback);
    }

    /**
     * Sends the chosen application string with code 0 to CHOOSE_EMV_APP after the step callback is
     * in place.
     */
    public void handleSelectEMVApp(String emvApp,
                                   CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleSelectEMVAID");
        setCurrentStepCallback("CHOOSE_EMV_APP", currentStepCallback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, emvApp)),
                        "CHOOSE_EMV_APP");
    }

    /**
     * Always answers with an empty value, so no particular language is chosen from this call.
     */
    public void handleSelectLanguage(CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleSelectLanguage");
        setCurrentStepCallback("CHOOSE_LANGUAGE", currentStepCallback);
        sendToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, "")),
                        "CHOOSE_LANGUAGE");
    }

    /**
     * Registers the WARN_REMOVE_CARD callback only; no reply is sent to that state.
     */
    public void handleWarnRemoveCard(CurrentStepCallback currentStepCallback) {
        LogStaticWrapper.getLog().v("handleWarnRemoveCard");
        setCurrentStepCallback("WARN_REMOVE_CARD", currentStepCallback);
    }

    /**
     * Three outcomes. With states on the stack, the top state gets result code -3 with a null
     * value when it allows a back message; otherwise false is returned without trying renvaNix.
     * With an empty stack, renvaNix.CancelTrans is called when renvaNix is set, and false is
     * returned when it is not.
     */
    public boolean abort() {
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo currentStateInfo = currentStateStack.peek();
            if (null != messageSender && currentStateInfo.canSendBack()) {
                messageSender.send(currentStateInfo.getState(), RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(-3, null)));
                return true;
            } else {
                return false;
            }

        } else if (null != renvaNix) {
            renvaNix.CancelTrans();
            return true;
        }
        return false;
    }

    /**
     * Same gating as the int overload, except that every visual setting is packed from the params
     * object together with the current state name.
     */
    public boolean sendInputArea(InputAreaParams param) {
        if (currentStateStack.isEmpty()) {
            return false;
        }

        IOneStep.CurrentStateInfo currentStateInfo = currentStateStack.peek();
        if (messageSender != null && currentStateInfo.canSendArea()) {
            return messageSender.sendInputArea(currentStateInfo.getState(),
                            RequestPacker.packInputAreaJson(param, currentStateInfo.getState()));
        } else {
            return false;
        }
    }

    /**
     * The security callback is stored before the send is tried, so it stays registered even when
     * this returns false because of an empty stack or a missing sender.
     */
    public boolean sendInputArea(InputAreaParams param, EnterSecurityCallBack enterSecurityCallBack) {
        enterSecurityCallback = enterSecurityCallBack;
        return sendInputArea(param);
    }
}
