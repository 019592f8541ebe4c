/*
 * Turns the positional field values of one management command's reply into a ManageResponse. The
 * fieldIndexMap row for the command sends each received value to a numbered slot of an 82-entry
 * array. Those slots are copied into a ResponseFields record held on the instance, and from there
 * onto the response. Composite slots are then split on ASCII separator characters into card data,
 * an ExtData list that is also rebuilt as XML, VAS data, PED key-slot counts, key lists and MAC
 * data. A non-empty signature is written to a timestamped .sig file first, and a failed save
 * returns a negative code before the later composite fields are parsed.
 */
package com.pax.renvanix;

import com.pax.poslink.device.ExtDataUtil;
import com.pax.poslink.util.LogStaticWrapper;
import app.check.ZipUtils;
import unnamed.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public final class ManageUnpacker {
    // for each command, the response field slot that every received value goes to
    public static final int[][] fieldIndexMap = {
            {-1}, // 0
            {0, 1, 2, 3, 4, 27, 28, 29, 30, 31, 23, 72, 76, 79, 80}, // 1
            {-1}, // 2
            {0, 1, 2, 3, 5, 32, 33, 34, 35, 23}, // 3
            {-1}, // 4
            {0, 1, 2, 3, 23}, // 5
            {-1}, // 6
            {0, 1, 2, 3, 6}, // 7
            {-1}, // 8
            {0, 1, 2, 3, 7, 8, 9}, // 9
            {-1}, // 10
            {0, 1, 2, 3}, // 11
            {-1}, // 12
            {0, 1, 2, 3}, // 13
            {-1}, // 14
            {0, 1, 2, 3}, // 15
            {-1}, // 16
            {0, 1, 2, 3}, // 17
            {-1}, // 18
            {0, 1, 2, 3}, // 19
            {-1}, // 20
            {0, 1, 2, 3}, // 21
            {-1}, // 22
            {0, 1, 2, 3}, // 23
            {-1}, // 24
            {0, 1, 2, 3, 73}, // 25
            {-1}, // 26
            {0, 1, 2, 3}, // 27
            {-1}, // 28
            {0, 1, 2, 3, 12, 13, 73}, // 29
            {-1}, // 30
            {0, 1, 2, 3, 14, 15, 16, 17, 18, 19, 20, 13, 23}, // 31
            {-1}, // 32
            {0, 1, 2, 3}, // 33
            {-1}, // 34
            {-1}, // 35
            {-1}, // 36
            {0, 1, 2, 3, 21}, // 37
            {-1}, // 38
            {0, 1, 2, 3, 52}, // 39
            {-1}, // 40
            {0, 1, 2, 3, 24, 25, 42, 12, 13, 22, 23, 73}, // 41
            {-1}, // 42
            {0, 1, 2, 3, 24, 22, 23}, // 43
            {-1}, // 44
            {0, 1, 2, 3, 73}, // 45
            {-1}, // 46
            {0, 1, 2, 3, 22, 23}, // 47
            {-1}, // 48
            {0, 1, 2, 3, 26, 23}, // 49
            {-1}, // 50
            {0, 1, 2, 3, 14, 15, 16, 17, 18, 37, 38, 39, 13, 40, 43, 24, 25, 44, 22, 47, 48, 41, 23, 53, 73, 74, 77, 78}, // 51
            {-1}, // 52
            {0, 1, 2, 3, 23}, // 53
            {-1}, // 54
            {0, 1, 2, 3}, // 55
            {-1}, // 56
            {0, 1, 2, 3, 6, 45, 9, 21}, // 57
            {-1}, // 58
            {0, 1, 2, 3}, // 59
            {-1}, // 60
            {0, 1, 2, 3}, // 61
            {-1}, // 62
            {0, 1, 2, 3}, // 63
            {-1}, // 64
            {0, 1, 2, 3, 36}, // 65
            {-1}, // 66
            {0, 1, 2, 3, 49, 50, 37, 19}, // 67
            {-1}, // 68
            {0, 1, 2, 3, 46}, // 69
            {-1}, // 70
            {0, 1, 2, 3, 39, 38}, // 71
            {-1}, // 72
            {0, 1, 2, 3}, // 73
            {-1}, // 74
            {0, 1, 2, 3}, // 75
            {-1}, // 76
            {0, 1, 2, 3, 51}, // 77
            {-1}, // 78
            {0, 1, 2, 3, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64}, // 79
            {-1}, // 80
            {0, 1, 2, 3, 70, 71}, // 81
            {-1}, // 82
            {0, 1, 2, 3}, // 83
            {-1}, // 84
            {0, 1, 2, 3, 65, 13}, // 85
            {-1}, // 86
            {0, 1, 2, 3, 66, 67, 68, 69, 75}, // 87
            {-1}, // 88
            {0, 1, 2, 3, 13}, // 89
            {-1}, // 90
            {0, 1, 2, 3, 81}, // 91
    };

    public static void parseKeyInfos(String rawValue, List targetList) {
        // String.split drops trailing empty strings, so a trailing separator adds no entry. An
        // empty entry inside the string still gives one element with an empty KeySlot and KCV.
        String[] entries = rawValue.split("\u001f");
        for (String entry : entries) {
            String[] parts = entry.split(",");
            ManageResponse.MasterSessionKeyInfo info = new ManageResponse.MasterSessionKeyInfo();
            // Missing parts default to "" rather than null, so entries without a KCV still produce
            // an object.
            info.KeySlot = parts.length >= 1 ? parts[0] : "";
            info.KCV = parts.length >= 2 ? parts[1] : "";
            targetList.add(info);
        }
    }

    /**
     * Replaced by the sigSavePath argument on each unpack call. It is used only when sigSaveFolder
     * does not exist on disk, and then img/receipt/ is placed under it.
     */
    public String sigSaveBasePath = "";
    /**
     * Replaced by the sigFolder argument on each call. When this folder exists it takes priority
     * over the base path for saving the signature.
     */
    public String sigSaveFolder = "";

    /**
     * Decoded record of the most recent call. A fresh object is assigned on each call, so values
     * never carry over from an earlier reply.
     */
    public ResponseFields responseData;

    /**
     * @param cmd          command id
     * @param responseData response datas
     * @param response     manage response
     * @return int 0-success,otherwise failure
     */

    public int unpackManageResponse(int cmd, String[] responseData, ManageResponse response, String sigSavePath, String sigFolder) {
        // Returns 0 on success. If saving the signature fails it returns -1 for a file write
        // error, -2 for an empty base path, or -3 for a base path that does not exist. cmd must be
        // a row index of fieldIndexMap (0 to 91), or the lookup throws.
        LogStaticWrapper.getLog().d("unpackManage start");
        this.responseData = new ResponseFields();
        // clear the fields before they are filled
        this.responseData.resultCode = "";
        this.responseData.resultTxt = "";
        this.responseData.sn = "";
        this.responseData.varValue = "";
        this.responseData.buttonNum = "";
        this.responseData.signatureType = "";
        this.responseData.signature = "";
        this.responseData.pinBlock = "";
        this.responseData.ksn = "";
        this.responseData.entryMode = "";
        this.responseData.track1Data = "";
        this.responseData.track2Data = "";
        this.responseData.track3Data = "";
        this.responseData.pan = "";
        this.responseData.expiryDate = "";
        this.responseData.qrCode = "";
        this.responseData.text = "";
        this.responseData.emvData = "";
        this.responseData.extData = "";
        this.responseData.authorizationResult = "";
        this.responseData.signatureFlag = "";
        this.responseData.tagList = "";
        this.responseData.modelName = "";
        this.responseData.osVersion = "";
        this.responseData.macAddress = "";
        this.responseData.linesPerScreen = "";
        this.responseData.charsPerLine = "";
        this.responseData.varValue1 = "";
        this.responseData.varValue2 = "";
        this.responseData.varValue3 = "";
        this.responseData.varValue4 = "";
        this.responseData.cardInsertStatus = "";
        this.responseData.maskedPan = "";
        this.responseData.barcodeType = "";
        this.responseData.barcodeData = "";
        this.responseData.encryptionTransmissionBlock = "";
        this.responseData.cardData = "";
        this.responseData.pinBypassStatus = "";
        this.responseData.haloPerCardType = "";
        // Stored on the instance because the signature-saving step below reads these fields rather
        // than the parameters.
        this.sigSaveBasePath = sigSavePath;
        this.sigSaveFolder = sigFolder;
        LogStaticWrapper.getLog().d("SigSaveFolder:" + this.sigSaveFolder);

        // Every slot starts as "", so any slot the command's row does not fill is copied out as an
        // empty string rather than null.
        String fdValue[] = new String[82];
        for (int i = 0; i < 82; i++) {
            fdValue[i] = "";
        }

        int pos;
        int fdCount;
        int rsptag;
        // The number of values mapped is the smaller of the received count and the row length. For
        // example, command 3 has 10 slots; with 6 received values only the first 6 slots are
        // filled and the rest stay "". Values beyond the row length are ignored.
        int length = responseData.length;
        if (length < fieldIndexMap[cmd].length)
            length = responseData.length;
        else
            length = fieldIndexMap[cmd].length;
        fdCount = length;

        for (pos = 0; pos < fdCount; ++pos) {
            rsptag = fieldIndexMap[cmd][pos];
            // Skips the -1 placeholder rows and any slot outside the array.
            if (rsptag >= 0 && rsptag < 82)
                fdValue[rsptag] = responseData[pos];
        }

        // Slot numbers are fixed meanings shared by all commands. Slots 2 and 3 carry the result
        // code and text in every non-empty row, and the assignment order here has no effect.
        this.responseData.buttonNum = fdValue[6];
        this.responseData.resultCode = fdValue[2];
        this.responseData.resultTxt = fdValue[3];
        this.responseData.varValue = fdValue[5];
        this.responseData.sn = fdValue[4];
        this.responseData.pinBlock = fdValue[12];
        this.responseData.ksn = fdValue[13];
        this.responseData.entryMode = fdValue[14];
        this.responseData.track1Data = fdValue[15];
        this.responseData.track2Data = fdValue[16];
        this.responseData.track3Data = fdValue[17];
        this.responseData.expiryDate = fdValue[19];
        this.responseData.pan = fdValue[18];
        this.responseData.qrCode = fdValue[20];
        this.responseData.text = fdValue[21];
        this.responseData.emvData = fdValue[22];
        this.responseData.authorizationResult = fdValue[24];
        this.responseData.signatureFlag = fdValue[25];
        this.responseData.osVersion = fdValue[28];
        this.responseData.linesPerScreen = fdValue[30];

        this.responseData.charsPerLine = fdValue[31];
        this.responseData.cardInsertStatus = fdValue[36];
        this.responseData.signatureType = fdValue[7];
        this.responseData.signature = fdValue[9];
        LogStaticWrapper.getLog().d("signature:" + this.responseData.signature);

        this.responseData.tagList = fdValue[26];
        this.responseData.extData = fdValue[23];
        this.responseData.modelName = fdValue[27];
        this.responseData.varValue1 = fdValue[32];
        this.responseData.varValue2 = fdValue[33];
        this.responseData.varValue3 = fdValue[34];
        this.responseData.varValue4 = fdValue[35];
        this.responseData.macAddress = fdValue[29];
        this.responseData.maskedPan = fdValue[37];
        this.responseData.barcodeType = fdValue[38];
        this.responseData.barcodeData = fdValue[39];
        this.responseData.encryptionTransmissionBlock = fdValue[40];
        this.responseData.cardData = fdValue[41];
        this.responseData.pinBypassStatus = fdValue[42];
        this.responseData.contactlessTransactionPath = fdValue[43];
        this.responseData.onlinePinFlag = fdValue[44];
        this.responseData.signStatus = fdValue[45];
        this.responseData.labelSelected = fdValue[46];
        this.responseData.encryptedEmvTlvData = fdValue[47];
        this.responseData.encryptedSensitiveTlvData = fdValue[48];

        this.responseData.safMode = fdValue[54];
        this.responseData.startDateTime = fdValue[55];
        this.responseData.endDateTime = fdValue[56];
        this.responseData.durationInDays = fdValue[57];
        this.responseData.maxNumber = fdValue[58];
        this.responseData.totalCeilingAmount = fdValue[59];
        this.responseData.ceilingAmountPerCardType = fdValue[60];
        this.responseData.haloPerCardType = fdValue[61];

        this.responseData.resultData = fdValue[65];
        this.responseData.pedInfo = fdValue[66];
        this.responseData.tmkRaw = fdValue[67];
        this.responseData.pedKeysRaw = fdValue[68];
        this.responseData.dukptKeysRaw = fdValue[69];

        this.responseData.uploadMode = fdValue[62];
        this.responseData.autoUploadIntervalTime = fdValue[63];
        this.responseData.deleteSafConfirmation = fdValue[64];


        this.responseData.vasRaw = fdValue[53];

        this.responseData.touchscreen = fdValue[72];
        this.responseData.pinpadType = fdValue[73];
        this.responseData.luhnValidationResult = fdValue[74];

        this.responseData.token = fdValue[49];
        this.responseData.tokenSn = fdValue[50];
        this.responseData.blockValue = fdValue[51];
        this.responseData.checksum = fdValue[52];

        this.responseData.aesDukptKeysRaw = fdValue[75];
        this.responseData.hardwareConfigurationBitmap = fdValue[76];
        this.responseData.customEncryptedData = fdValue[77];
        this.responseData.customMacRaw = fdValue[78];
        this.responseData.appActivated = fdValue[79];
        this.responseData.licenseExpiry = fdValue[80];

        this.responseData.encryptionResultData = fdValue[81];

        response.ButtonNum = this.responseData.buttonNum;
        response.ResultCode = this.responseData.resultCode;
        response.ResultTxt = this.responseData.resultTxt;
        response.VarValue = this.responseData.varValue;
        response.SN = this.responseData.sn;
        response.PinBlock = this.responseData.pinBlock;
        response.KSN = this.responseData.ksn;
        response.EntryMode = this.responseData.entryMode;
        response.Track1Data = this.responseData.track1Data;
        response.Track2Data = this.responseData.track2Data;
        response.Track3Data = this.responseData.track3Data;
        // This value can be replaced further down by the first segment of the card data, when card
        // data is present.
        response.ExpiryDate = this.responseData.expiryDate;
        response.PAN = this.responseData.pan;
        response.QRCode = this.responseData.qrCode;
        response.Text = this.responseData.text;
        response.EMVData = this.responseData.emvData;
        response.AuthorizationResult = this.responseData.authorizationResult;
        response.SignatureFlag = this.responseData.signatureFlag;
        response.TagList = this.responseData.tagList;
        response.ModelName = this.responseData.modelName;
        response.OSVersion = this.responseData.osVersion;
        // PrimaryFirmVersion takes the same slot-28 value as OSVersion.
        response.PrimaryFirmVersion = this.responseData.osVersion;
        response.MacAddress = this.responseData.macAddress;
        response.LinesPerScreen = this.responseData.linesPerScreen;
        response.CharsPerLine = this.responseData.charsPerLine;
        response.VarValue1 = this.responseData.varValue1;
        response.VarValue2 = this.responseData.varValue2;
        response.VarValue3 = this.responseData.varValue3;
        response.VarValue4 = this.responseData.varValue4;
        response.CardInsertStatus = this.responseData.cardInsertStatus;
        response.MaskedPAN = this.responseData.maskedPan;
        response.BarcodeType = this.responseData.barcodeType;
        response.BarcodeData = this.responseData.barcodeData;
        response.EncryptionTransmissionBlock = this.responseData.encryptionTransmissionBlock;
        response.PinBypassStatus = this.responseData.pinBypassStatus;
        response.ContactlessTransactionPath = this.responseData.contactlessTransactionPath;
        response.OnlinePINFlag = this.responseData.onlinePinFlag;
        response.SignStatus = this.responseData.signStatus;
        response.LabelSelected = this.responseData.labelSelected;
        response.EncryptedEMVTLVData = this.responseData.encryptedEmvTlvData;
        response.EncryptedSensitiveTLVData = this.responseData.encryptedSensitiveTlvData;

        response.SAFMode = this.responseData.safMode;
        response.StartDateTime = this.responseData.startDateTime;
        response.EndDateTime = this.responseData.endDateTime;
        response.DurationInDays = this.responseData.durationInDays;
        response.MaxNumber = this.responseData.maxNumber;
        response.TotalCeilingAmount = this.responseData.totalCeilingAmount;
        response.CeilingAmountPerCardType = this.responseData.ceilingAmountPerCardType;
        response.HALOPerCardType = this.responseData.haloPerCardType;

        response.UploadMode = this.responseData.uploadMode;
        response.AutoUploadIntervalTime = this.responseData.autoUploadIntervalTime;
        response.DeleteSAFConfirmation = this.responseData.deleteSafConfirmation;

        response.ResultData = this.responseData.resultData;

        response.Token = this.responseData.token;
        response.TokenSN = this.responseData.tokenSn;
        response.BlockValue = this.responseData.blockValue;
        response.Checksum = this.responseData.checksum;

        response.Touchscreen = this.responseData.touchscreen;
        response.PinpadType = this.responseData.pinpadType;
        response.LuhnValidationResult = this.responseData.luhnValidationResult;

        response.HardwareConfigurationBitmap = this.responseData.hardwareConfigurationBitmap;
        // The custom encrypted data is split on literal '|' characters (escaped because split
        // takes a regex). For example, "a|b" gives ["a", "b"]. Arrays.asList returns a fixed-size
        // list, and an empty value gives an empty list.
        response.CustomEncryptedData = ZipUtils.isEmpty(this.responseData.customEncryptedData) ? Collections.emptyList() : Arrays.asList(this.responseData.customEncryptedData.split("\\|"));
        response.AppActivated = this.responseData.appActivated;
        response.LicenseExpiry = this.responseData.licenseExpiry;

        response.EncryptionResultData = this.responseData.encryptionResultData;

        // Card data holds five unit-separator-delimited segments, read at positions 0 to 4.
        // Position 0 overrides the ExpiryDate copied from slot 19 above.
        if (this.responseData.cardData != null && !"".equals(this.responseData.cardData)) {
            response.ExpiryDate = ExtDataUtil.extractSegment(this.responseData.cardData, "\u001f", 0, 1);
            response.CardHolderName = ExtDataUtil.extractSegment(this.responseData.cardData, "\u001f", 1, 1);
            response.ServiceCode = ExtDataUtil.extractSegment(this.responseData.cardData, "\u001f", 2, 1);
            response.CVVCode = ExtDataUtil.extractSegment(this.responseData.cardData, "\u001f", 3, 1);
            response.ZipCode = ExtDataUtil.extractSegment(this.responseData.cardData, "\u001f", 4, 1);
        }

        // ExtData arrives as unit-separator-separated "KEY=value" pairs. They are routed into
        // typed response fields and also rebuilt as one XML string.
        if (this.responseData.extData != null && !"".equals(this.responseData.extData)) {
            String[] extDatas = this.responseData.extData.split("\u001F");
            Document extDataXml = null;
            Element root = null;

            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                extDataXml = db.newDocument();
            } catch (ParserConfigurationException e) {
                Log.exceptionLog(e);
            }

            // All recognized pairs become child elements of a single ExtData root element.
            root = extDataXml.createElement("ExtData");
            extDataXml.appendChild(root);

            for (int j = 0; j < extDatas.length; j++) {
                String extDataPart = extDatas[j];
                // Only the first '=' splits, so "A=b=c" yields key "A" and value "b=c".
                int equalIdx = extDataPart.indexOf("=");

                Element element;
                Text text;
                // Parts without '=' are skipped entirely and produce neither a field nor an
                // element.
                if (equalIdx != -1) {
                    String key = extDataPart.substring(0, equalIdx);
                    String value = extDataPart.substring(equalIdx + 1);
                    // Every key is offered to DeviceInfo first, and to MultiMerchant only when
                    // that call returns false. This happens even for keys that the branches below
                    // also handle.
                    if (!ExtDataUtil.setAnnotatedField(key, value, response.DeviceInfo)) {
                        ExtDataUtil.setAnnotatedField(key, value, response.MultiMerchant);
                    }
                    // Some keys are renamed for the XML. MM_NAME becomes MM_Name, APPVERSION
                    // becomes AppVersion, APPNAME becomes AppName and ISSUERSCRIPTRESULTS becomes
                    // IssuerScriptResults.
                    if ("MM_ID".equals(key)) {
                        element = extDataXml.createElement("MM_ID");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("MM_NAME".equals(key)) {
                        element = extDataXml.createElement("MM_Name");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("APPVERSION".equals(key)) {
                        element = extDataXml.createElement("AppVersion");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("APPNAME".equals(key)) {
                        element = extDataXml.createElement("AppName");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("WIFIMAC".equals(key)) {
                        // WIFIMAC is stored only on the response and adds no XML element.
                        response.WifiMac = value;
                    } else if ("ISSUERSCRIPTRESULTS".equals(key)) {
                        response.IssuerScriptResults = value;
                        element = extDataXml.createElement("IssuerScriptResults");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("CVM".equals(key)) {
                        response.Cvm = value;
                        element = extDataXml.createElement("CVM");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("TXNPATH".equals(key)) {
                        response.TxnPath = value;
                        element = extDataXml.createElement("TXNPATH");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else if ("TXNRESULT".equals(key)) {
                        response.TxnResult = value;
                        element = extDataXml.createElement("TXNRESULT");
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    } else {
                        // Unlisted keys become element names unchanged. A key that is not a legal
                        // XML name makes createElement throw a DOMException, and it is not caught
                        // here.
                        element = extDataXml.createElement(key);
                        text = extDataXml.createTextNode(value);
                        element.appendChild(text);
                        root.appendChild(element);
                    }
                }
            }

            String xmlStr = "";

            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer;
            try {
                // Turns on the JAXP secure-processing feature for the transformer.
                transFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
                transformer = transFactory.newTransformer();
                DOMSource domSource = new DOMSource(extDataXml);
                // Turns off indenting and the XML declaration, so the output is only the ExtData
                // element and its children.
                transformer.setOutputProperty(OutputKeys.INDENT, "no");
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                ByteArrayOutputStream xmlStream = new ByteArrayOutputStream(1024);
                // PrintWriter encodes with the default charset, which is why the bytes are decoded
                // with the same default charset below.
                PrintWriter pw = new PrintWriter(xmlStream);
                StreamResult result = new StreamResult(pw);
                transformer.transform(domSource, result);

                xmlStr = xmlStream.toString(Charset.defaultCharset().name());

            } catch (TransformerConfigurationException e) {
                Log.exceptionLog(e);
            } catch (IllegalArgumentException e) {
                Log.exceptionLog(e);
            } catch (TransformerException e) {
                Log.exceptionLog(e);
            } catch (UnsupportedEncodingException e) {
                Log.exceptionLog(e);
            }
            // An ExtData root with no children serializes as a self-closing tag shorter than 12
            // characters, so that case gives "". A failed transform also leaves xmlStr as "" and
            // lands here.
            if (xmlStr.length() < 12) {
                response.ExtData = "";
            } else {
                response.ExtData = Strings.strip(xmlStr, 10, 9);
            }
        }

        // A signature is saved only when its slot is non-empty. On success the response gets the
        // saved file's path.
        if (this.responseData.signature.length() > 0) {
            String sigFileName = "";
            int retCode = 0;
            StringBuffer sigFileNameBuffer = new StringBuffer("");
            String fmt = this.responseData.signatureType;

            String fileName = "";
            String sigFolderPath = "";
            int folderStatus;

            // An existing sigSaveFolder is used directly. Otherwise img/receipt/ is built under
            // the base path, for example base "root/dir" gives "root/dir/img/receipt/".
            if (!new File(sigSaveFolder).exists()) {
                // Code -2 means there was no folder and no base path to fall back on.
                if (sigSaveBasePath.length() == 0) {
                    folderStatus = -2;
                } else if (new File(sigSaveBasePath).exists()) {
                    // Adds a separator only when the base path does not already end in '/' or
                    // '\\', so the path never gets a doubled slash.
                    if (sigSaveBasePath.endsWith("/") || sigSaveBasePath.endsWith("\\") || sigSaveBasePath.length() <= 0) {
                        sigFolderPath = Strings.concat(new StringBuilder(), sigSaveBasePath, "img/receipt/");
                    } else {
                        sigFolderPath = Strings.concat(new StringBuilder(), sigSaveBasePath, "/img/receipt/");
                    }
                    folderStatus = 0;
                } else {
                    LogStaticWrapper.getLog().e("The sig save path invalid");
                    // Code -3 means the base path itself is missing, so nothing is created.
                    folderStatus = -3;
                }
            } else {
                // Adds a trailing '/' so the file name can be appended directly to the folder
                // path.
                if (!sigSaveFolder.endsWith("/") && !sigSaveFolder.endsWith("\\") && sigSaveFolder.length() > 0) {
                    sigFolderPath = Strings.concat(new StringBuilder(), sigSaveFolder, "/");
                } else {
                    sigFolderPath = sigSaveFolder;
                }
                folderStatus = 0;
            }

            if (folderStatus == 0) {
                File sigSaveFolderFile = new File(sigFolderPath);
                // Creates the folder and any missing parents. If the folder still cannot be made,
                // createNewFile below throws and the result is -1.
                sigSaveFolderFile.mkdirs();
                Date date = new Date();
                // The timestamp has one-second resolution. Two saves within the same second are
                // kept apart by the numeric suffix in the loop.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String timeStamp = sdf.format(date);
                fileName = sigFolderPath + timeStamp + ".sig";

                File file = new File(fileName);
                int suffix = 0;

                // Tries "<timestamp>.sig" first, then "<timestamp>_0.sig", "_1" and so on until a
                // name is free. It exits after one write attempt.
                while (true) {
                    if (!file.exists()) {
                        try {
                            // Creates the file before opening the writer. Any IOException from
                            // creating or writing the file ends the loop with -1.
                            file.createNewFile();
                            try {
                                FileWriter fstream = null;
                                PrintWriter writer = null;
                                fstream = new FileWriter(fileName);
                                writer = new PrintWriter(fstream);
                                writer.print(this.responseData.signature);
                                writer.flush();
                                writer.close();
                                try {
                                    fstream.close();
                                } catch (IOException e) {
                                    Log.exceptionLog(e);
                                }
                            } catch (IOException e) {
                                Log.exceptionLog(e);
                                retCode = -1;
                                break;
                            }
                            // The path is recorded only after the signature text is written, so a
                            // failed save leaves the buffer empty.
                            sigFileNameBuffer.delete(0, sigFileNameBuffer.length());
                            sigFileNameBuffer.append(fileName);
                        } catch (java.io.IOException e) {
                            Log.exceptionLog(e);
                            retCode = -1;
                            break;
                        }
                        break;
                    } else {
                        // The suffix starts at 0 and rises by one for each name already taken.
                        fileName = sigFolderPath + timeStamp + "_" + String.valueOf(suffix++) + ".sig";
                        file = new File(fileName);
                    }
                }
            } else {
                // Passes the -2 or -3 folder error straight through as the return code.
                retCode = folderStatus;
            }

            sigFileName = sigFileNameBuffer.toString();

            // Returning here skips the VAS, PED, DUKPT and MAC parsing below. On failure those
            // response fields stay unset.
            if (retCode < 0) {
                LogStaticWrapper.getLog().e("save sig error =" + retCode);
                return retCode;
            } else {
                response.SigFileName = sigFileName;
                LogStaticWrapper.getLog().d("TmpSigFileName:" + response.SigFileName);
            }
        }
        LogStaticWrapper.getLog().d("SigFileName:" + response.SigFileName);

        // VAS data holds up to three unit-separator-delimited positions: code, data and NDEF data.
        // Any further positions are ignored.
        if (this.responseData.vasRaw != null && !"".equals(this.responseData.vasRaw)) {
            String[] vasParamArray = this.responseData.vasRaw.split("\u001F");
            for (int j = 0; j < vasParamArray.length; j++) {
                switch (j) {
                    case 0:
                        response.VASResponseInfo.VASCode = vasParamArray[j];
                        break;
                    case 1: {
                        String vasdataArray = vasParamArray[j];
                        if (vasdataArray.contains("\u001E")) {
                            vasdataArray = vasdataArray.replaceAll("\u001E", "\u001F");
                            String[] vasDataListArray = vasdataArray.split("\u001F");
                            response.VASResponseInfo.VASData = vasDataListArray;
                        } else {
                            response.VASResponseInfo.VASData = new String[]{vasdataArray};
                        }
                        break;
                    }
                    case 2:
                        response.VASResponseInfo.NDEFData = vasParamArray[j];
                        break;
                    default:
                }
            }
        }

        // PED info is comma-separated available slot counts in the order master, session, DUKPT
        // and AES DUKPT. split drops trailing empties, so "4,3,," sets only the first two counts.
        if (!ZipUtils.isEmpty(this.responseData.pedInfo)) {
            String[] pedInfo = this.responseData.pedInfo.split(",");
            for (int j = 0; j < pedInfo.length; j++) {
                switch (j) {
                    case 0:
                        response.GetPEDInfoResponse.MasterAvailableKeySlotCount = pedInfo[0];
                        break;
                    case 1:
                        response.GetPEDInfoResponse.SessionAvailableKeySlotCount = pedInfo[1];
                        break;
                    case 2:
                        response.GetPEDInfoResponse.DUKPTAvailableKeySlotCount = pedInfo[2];
                        break;
                    case 3:
                        response.GetPEDInfoResponse.AESDUKPTAvailableKeySlotCount = pedInfo[3];
                        break;
                    default:
                        break;
                }
            }
        }

        if (!ZipUtils.isEmpty(this.responseData.tmkRaw)) {
            // TMK entries use the same unit-separator and "slot,kcv" layout that parseKeyInfos
            // reads.
            parseKeyInfos(this.responseData.tmkRaw, response.GetPEDInfoResponse.TMK);
        }

        if (!ZipUtils.isEmpty(this.responseData.pedKeysRaw)) {
            String[] pedKeysProp = this.responseData.pedKeysRaw.split("\u001d");
            for (int j = 0; j < pedKeysProp.length; j++) {
                switch (j) {
                    case 0:
                        parseKeyInfos(pedKeysProp[0], response.GetPEDInfoResponse.TPK);
                        break;
                    case 1:
                        parseKeyInfos(pedKeysProp[1], response.GetPEDInfoResponse.TAK);
                        break;
                    case 2:
                        parseKeyInfos(pedKeysProp[2], response.GetPEDInfoResponse.TDK);
                        break;
                    default:
                        break;
                }
            }
        }

        // Each unit-separator entry is "slot,ksn,kcv". Missing trailing parts become "", and one
        // DUKPTKeyInfo is appended per entry.
        if (!ZipUtils.isEmpty(this.responseData.dukptKeysRaw)) {
            String[] dukptKeysProp = this.responseData.dukptKeysRaw.split("\u001F");
            for (int j = 0; j < dukptKeysProp.length; j++) {
                String[] keyEntries = dukptKeysProp[j].split(",");
                ManageResponse.DUKPTKeyInfo keyInfo = new ManageResponse.DUKPTKeyInfo();
                keyInfo.KeySlot = keyEntries.length >= 1 ? keyEntries[0] : "";
                keyInfo.KSN = keyEntries.length >= 2 ? keyEntries[1] : "";
                keyInfo.KCV = keyEntries.length >= 3 ? keyEntries[2] : "";
                response.GetPEDInfoResponse.DUKPTKey.add(keyInfo);
            }
        }

        // AES DUKPT keys use the same entry layout as the DUKPT keys above but go to a separate
        // list.
        if (!ZipUtils.isEmpty(this.responseData.aesDukptKeysRaw)) {
            String[] dukptKeysProp = this.responseData.aesDukptKeysRaw.split("\u001F");
            for (int j = 0; j < dukptKeysProp.length; j++) {
                String[] keyEntries = dukptKeysProp[j].split(",");
                ManageResponse.DUKPTKeyInfo keyInfo = new ManageResponse.DUKPTKeyInfo();
                keyInfo.KeySlot = keyEntries.length >= 1 ? keyEntries[0] : "";
                keyInfo.KSN = keyEntries.length >= 2 ? keyEntries[1] : "";
                keyInfo.KCV = keyEntries.length >= 3 ? keyEntries[2] : "";
                response.GetPEDInfoResponse.AESDUKPTKey.add(keyInfo);
            }
        }

        // MAC data is read as "data" then a unit separator then "ksn". A missing KSN becomes "".
        if (!ZipUtils.isEmpty(this.responseData.customMacRaw)) {
            String[] macData = this.responseData.customMacRaw.split("\u001F");
            response.CustomMACInfo.Data = macData.length >= 1 ? macData[0] : "";
            response.CustomMACInfo.KSN = macData.length >= 2 ? macData[1] : "";
        }
        // Reached only when there was no signature or it was saved successfully.
        return 0;
    }
}
