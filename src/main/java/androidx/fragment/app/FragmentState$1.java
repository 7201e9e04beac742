/*
 * Rebuilds objects from Parcel data for thirty parcelable types: fragment-manager state,
 * activity-result types, and a set of Play services sign-in, block store, cloud messaging and
 * telemetry types. Each creator instance holds a fixed selector byte, and createFromParcel and
 * newArray both switch on it, so the two methods must keep the same number-to-type mapping. Cases
 * 0 to 7 and 27 read values in a fixed positional order or hand the Parcel to a constructor. The
 * other cases decode the SafeParcelReader layout: an object header that gives an end position,
 * then tagged fields in any order up to that end.
 */
package androidx.fragment.app;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.IntentSenderRequest;
import androidx.versionedparcelable.ParcelImpl;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInRequest$GoogleIdTokenRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest$PasskeyJsonRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest$PasskeysRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInRequest$PasswordRequestOptions;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.auth.blockstore.DeleteBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesRequest;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse;
import com.google.android.gms.auth.blockstore.RetrieveBytesResponse$BlockstoreData;
import com.google.android.gms.auth.blockstore.StoreBytesData;
import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.cloudmessaging.zzd;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

// Shared Parcelable.Creator; $r8$classId selects which parcelable type is created.
public final class FragmentState$1 implements Parcelable.Creator {
    /**
     * Fixed at construction. Values 0 to 28 each pick one type. Every other byte value, including
     * negative ones, falls to the default branch, which yields TelemetryData in both methods.
     */
    public final byte $r8$classId;

    /**
     * The selector is the only state, so an instance never changes after construction and one
     * creator can serve any number of Parcels. The byte passed here alone decides which type both
     * methods produce.
     */
    public FragmentState$1(byte classId) {
        this.$r8$classId = classId;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (this.$r8$classId) {
            case 0:
                // FragmentState reads its own fields from the Parcel inside its constructor.
                return new FragmentState(in);
            case 1: {
                // The result code comes first in the stream, even though it is the constructor's
                // second argument, so it is read into a local before the intent. Example: the ints
                // -1 then 0 give resultCode -1 and a null intent, and no Intent bytes are
                // consumed.
                int resultCode = in.readInt();
                // The int flag decides whether an Intent follows. Any nonzero value means an
                // Intent was written and is read with Intent.CREATOR; zero means the argument is
                // null.
                return new ActivityResult(in.readInt() != 0 ? Intent.CREATOR.createFromParcel(in) : null, resultCode);
            }
            case 2: {
                // The sender is required. Kotlin's checkNotNull throws a NullPointerException if
                // the parcel held null, before any of the remaining values are read.
                Parcelable readParcelable = in.readParcelable(IntentSender.class.getClassLoader());
                Intrinsics.checkNotNull(readParcelable);
                // Java evaluates arguments left to right, so the optional intent and the two ints
                // are consumed in the order they appear in this call. Reordering these arguments
                // would change which bytes feed which parameter.
                return new IntentSenderRequest((IntentSender) readParcelable, (Intent) in.readParcelable(Intent.class.getClassLoader()), in.readInt(), in.readInt());
            }
            case 3:
                // BackStackRecordState reads its own fields from the Parcel inside its
                // constructor.
                return new BackStackRecordState(in);
            case 4:
                // BackStackState likewise decodes itself from the Parcel in its constructor.
                return new BackStackState(in);
            case 5: {
                FragmentManager$LaunchedFragmentInfo launchedFragmentInfo = new FragmentManager$LaunchedFragmentInfo();
                // Two positional values: the who string, then the request code int. They must be
                // read in this order to match the stream.
                launchedFragmentInfo.mWho = in.readString();
                launchedFragmentInfo.mRequestCode = in.readInt();
                return launchedFragmentInfo;
            }
            case 6: {
                FragmentManagerState fragmentManagerState = new FragmentManagerState();
                fragmentManagerState.mPrimaryNavActiveWho = null;
                fragmentManagerState.mBackStackStateKeys = new ArrayList();
                fragmentManagerState.mBackStackStates = new ArrayList();
                // The stream is strictly positional. It holds active ids, added ids, the back
                // stack array, the back stack index, the primary navigation who, the saved back
                // stack keys and states, and finally the launched fragments. Every read below must
                // stay in this sequence.
                fragmentManagerState.mActive = in.createStringArrayList();
                fragmentManagerState.mAdded = in.createStringArrayList();
                // createTypedArray reads a length and then each element through
                // BackStackRecordState.CREATOR. A length of -1 gives a null array rather than an
                // empty one.
                fragmentManagerState.mBackStack = (BackStackRecordState[]) in.createTypedArray(BackStackRecordState.CREATOR);
                fragmentManagerState.mBackStackIndex = in.readInt();
                fragmentManagerState.mPrimaryNavActiveWho = in.readString();
                fragmentManagerState.mBackStackStateKeys = in.createStringArrayList();
                fragmentManagerState.mBackStackStates = in.createTypedArrayList(BackStackState.CREATOR);
                // The launched-fragment list is last in the stream, so nothing follows it within
                // this object.
                fragmentManagerState.mLaunchedFragments = in.createTypedArrayList(FragmentManager$LaunchedFragmentInfo.CREATOR);
                return fragmentManagerState;
            }
            case 7:
                // The versioned-parcelable wrapper reads its content from the Parcel inside its
                // constructor.
                return new ParcelImpl(in);
            case 8: {
                BeginSignInRequest$PasswordRequestOptions passwordRequestOptions = null;
                BeginSignInRequest$GoogleIdTokenRequestOptions googleIdTokenRequestOptions = null;
                String field3 = null;
                BeginSignInRequest$PasskeysRequestOptions passkeysRequestOptions = null;
                BeginSignInRequest$PasskeyJsonRequestOptions passkeyJsonRequestOptions = null;
                boolean field4 = false;
                boolean field8 = false;
                int field5 = 0;
                // validateObjectHeader reads this object's header and returns the absolute
                // position where its fields end. The loop stops there rather than at the end of
                // the Parcel, so an object nested in another parcel is read without consuming its
                // neighbours.
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    // Each field header carries an id and a size. The id chooses the target
                    // variable, and the size lets an unrecognized field be skipped without knowing
                    // its contents.
                    int header = SafeParcelReader.readHeader(in);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            passwordRequestOptions = (BeginSignInRequest$PasswordRequestOptions) SafeParcelReader.createParcelable(in, header, BeginSignInRequest$PasswordRequestOptions.CREATOR);
                            break;
                        case 2:
                            googleIdTokenRequestOptions = (BeginSignInRequest$GoogleIdTokenRequestOptions) SafeParcelReader.createParcelable(in, header, BeginSignInRequest$GoogleIdTokenRequestOptions.CREATOR);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.readInt(in, header);
                            break;
                        case 6:
                            passkeysRequestOptions = (BeginSignInRequest$PasskeysRequestOptions) SafeParcelReader.createParcelable(in, header, BeginSignInRequest$PasskeysRequestOptions.CREATOR);
                            break;
                        case 7:
                            passkeyJsonRequestOptions = (BeginSignInRequest$PasskeyJsonRequestOptions) SafeParcelReader.createParcelable(in, header, BeginSignInRequest$PasskeyJsonRequestOptions.CREATOR);
                            break;
                        case 8:
                            field8 = SafeParcelReader.readBoolean(in, header);
                            break;
                        default:
                            // Ids outside 1 to 8 are skipped, so a parcel written with extra
                            // fields still decodes.
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                // ensureAtEnd rejects the parcel if reading overran or stopped short of the end
                // position. This catches a field whose declared size did not match what its reader
                // consumed.
                SafeParcelReader.ensureAtEnd(in, end);
                // Ids 1 through 8 map to the constructor arguments in order. An absent option
                // object stays null and an absent boolean or int stays false or 0.
                return new BeginSignInRequest(passwordRequestOptions, googleIdTokenRequestOptions, field3, field4, field5, passkeysRequestOptions, passkeyJsonRequestOptions, field8);
            }
            case 9: {
                PendingIntent pendingIntent = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Only field 1 is read; every other field in this object is skipped.
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        pendingIntent = (PendingIntent) SafeParcelReader.createParcelable(in, header, PendingIntent.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // If field 1 never appears, the result is built with a null PendingIntent.
                return new BeginSignInResult(pendingIntent);
            }
            case 10: {
                String field1 = null;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                int field6 = 0;
                boolean field5 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Ids 1 to 4 are strings, 5 is a boolean and 6 an int; anything else is
                    // skipped.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            field1 = SafeParcelReader.createString(in, header);
                            break;
                        case 2:
                            field2 = SafeParcelReader.createString(in, header);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.createString(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 6:
                            field6 = SafeParcelReader.readInt(in, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Field 6 is passed as the first constructor argument, ahead of ids 1 to 5, so
                // argument order differs from id order. Example: a parcel carrying only id 1 and
                // id 6 gives (value of id 6, value of id 1, null, null, null, false).
                return new GetSignInIntentRequest(field6, field1, field2, field3, field4, field5);
            }
            case 11: {
                boolean field1 = false;
                boolean field4 = false;
                boolean field7 = false;
                String field2 = null;
                String field3 = null;
                String field5 = null;
                ArrayList field6 = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Ids 1, 4 and 7 are booleans, ids 2, 3 and 5 strings, and id 6 a string list.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            field1 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 2:
                            field2 = SafeParcelReader.createString(in, header);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.createString(in, header);
                            break;
                        case 6:
                            // createStringList decodes the list within this field's bounds. When
                            // id 6 is absent the list argument stays null.
                            field6 = SafeParcelReader.createStringList(in, header);
                            break;
                        case 7:
                            field7 = SafeParcelReader.readBoolean(in, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Arguments follow field ids 1 through 7 in order.
                return new BeginSignInRequest$GoogleIdTokenRequestOptions(field1, field2, field3, field4, field5, field6, field7);
            }
            case 12: {
                String field2 = null;
                boolean field1 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Id 1 is read as a boolean and id 2 as a string; any other id is skipped.
                    if (fieldId == 1) {
                        field1 = SafeParcelReader.readBoolean(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field2 = SafeParcelReader.createString(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The boolean of id 1 comes before the string of id 2, matching id order.
                return new BeginSignInRequest$PasskeyJsonRequestOptions(field1, field2);
            }
            case 13: {
                String field3 = null;
                byte[] field2 = null;
                boolean field1 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Id 1 is a boolean, id 2 a byte array and id 3 a string. The chain tests 1
                    // and 2 first, so only ids other than 1, 2 and 3 reach the skip.
                    if (fieldId == 1) {
                        field1 = SafeParcelReader.readBoolean(in, header);
                    } else if (fieldId == 2) {
                        field2 = SafeParcelReader.createByteArray(in, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field3 = SafeParcelReader.createString(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The string from id 3 goes first, then the boolean of id 1 and the bytes of id 2,
                // so constructor order differs from id order.
                return new BeginSignInRequest$PasskeysRequestOptions(field3, field1, field2);
            }
            case 14: {
                boolean field1 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Only field 1, a boolean, is kept; every other field is skipped.
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field1 = SafeParcelReader.readBoolean(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // With no field 1 in the parcel, the options are built with false.
                return new BeginSignInRequest$PasswordRequestOptions(field1);
            }
            case 15: {
                String field1 = null;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                Uri uri = null;
                String field6 = null;
                String field7 = null;
                String field8 = null;
                PublicKeyCredential publicKeyCredential = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Ids 1 to 4 and 6 to 8 are strings, id 5 a Uri and id 9 a nested credential.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            field1 = SafeParcelReader.createString(in, header);
                            break;
                        case 2:
                            field2 = SafeParcelReader.createString(in, header);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.createString(in, header);
                            break;
                        case 5:
                            // The Uri is decoded with Uri.CREATOR inside the bounds that this
                            // field's header declares.
                            uri = (Uri) SafeParcelReader.createParcelable(in, header, Uri.CREATOR);
                            break;
                        case 6:
                            field6 = SafeParcelReader.createString(in, header);
                            break;
                        case 7:
                            field7 = SafeParcelReader.createString(in, header);
                            break;
                        case 8:
                            field8 = SafeParcelReader.createString(in, header);
                            break;
                        case 9:
                            // The nested credential is read by its own creator, limited to the
                            // size given in this field's header.
                            publicKeyCredential = (PublicKeyCredential) SafeParcelReader.createParcelable(in, header, PublicKeyCredential.CREATOR);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Arguments follow ids 1 to 9 in order, and any missing id becomes null.
                return new SignInCredential(field1, field2, field3, field4, uri, field6, field7, field8, publicKeyCredential);
            }
            case 16: {
                Bundle bundle = null;
                int field1 = 0;
                int field2 = 0;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Ids 1 and 2 are ints and id 3 a Bundle; other ids are skipped.
                    if (fieldId == 1) {
                        field1 = SafeParcelReader.readInt(in, header);
                    } else if (fieldId == 2) {
                        field2 = SafeParcelReader.readInt(in, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        // createBundle reads the Bundle within this field's bounds.
                        bundle = SafeParcelReader.createBundle(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Both ints default to 0 and the Bundle to null when their ids are absent.
                return new GoogleSignInOptionsExtensionParcelable(field1, field2, bundle);
            }
            case 17: {
                String field2 = null;
                GoogleSignInOptions googleSignInOptions = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Only ids 2 and 5 are kept. Ids 1, 3, 4 and any others are skipped, even
                    // though they occupy space in the parcel.
                    if (fieldId == 2) {
                        field2 = SafeParcelReader.createString(in, header);
                    } else if (fieldId != 5) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        googleSignInOptions = (GoogleSignInOptions) SafeParcelReader.createParcelable(in, header, GoogleSignInOptions.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The string of id 2 and the options of id 5 are the two arguments, in that order.
                return new SignInConfiguration(field2, googleSignInOptions);
            }
            case 18: {
                // The long at id 8 defaults to 0 when the field is absent.
                long field8 = 0;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                Uri uri = null;
                String field7 = null;
                String field9 = null;
                ArrayList scopes = null;
                String field11 = null;
                String field12 = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // There is no branch for id 1, so a field with that id goes to the default
                    // branch and is skipped.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 2:
                            field2 = SafeParcelReader.createString(in, header);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.createString(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.createString(in, header);
                            break;
                        case 6:
                            uri = (Uri) SafeParcelReader.createParcelable(in, header, Uri.CREATOR);
                            break;
                        case 7:
                            field7 = SafeParcelReader.createString(in, header);
                            break;
                        case 8:
                            field8 = SafeParcelReader.readLong(in, header);
                            break;
                        case 9:
                            field9 = SafeParcelReader.createString(in, header);
                            break;
                        case 10:
                            // Id 10 is a list of Scope objects, each decoded with Scope.CREATOR.
                            scopes = SafeParcelReader.createTypedList(in, header, Scope.CREATOR);
                            break;
                        case 11:
                            field11 = SafeParcelReader.createString(in, header);
                            break;
                        case 12:
                            field12 = SafeParcelReader.createString(in, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Arguments follow ids 2 to 12 in order, so the Uri of id 6 is the fifth argument
                // and the long of id 8 the seventh.
                return new GoogleSignInAccount(field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
            }
            case 19: {
                int field1 = 0;
                boolean field4 = false;
                boolean field5 = false;
                boolean field6 = false;
                ArrayList scopes = null;
                Account account = null;
                String field7 = null;
                String field8 = null;
                ArrayList extensions = null;
                String field10 = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Id 1 is an int, id 2 a Scope list, id 3 an Account, ids 4 to 6 booleans, ids
                    // 7, 8 and 10 strings, and id 9 a list of extensions.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            field1 = SafeParcelReader.readInt(in, header);
                            break;
                        case 2:
                            scopes = SafeParcelReader.createTypedList(in, header, Scope.CREATOR);
                            break;
                        case 3:
                            account = (Account) SafeParcelReader.createParcelable(in, header, Account.CREATOR);
                            break;
                        case 4:
                            field4 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 6:
                            field6 = SafeParcelReader.readBoolean(in, header);
                            break;
                        case 7:
                            field7 = SafeParcelReader.createString(in, header);
                            break;
                        case 8:
                            field8 = SafeParcelReader.createString(in, header);
                            break;
                        case 9:
                            // Each element of the extension list is decoded with
                            // GoogleSignInOptionsExtensionParcelable.CREATOR.
                            extensions = SafeParcelReader.createTypedList(in, header, GoogleSignInOptionsExtensionParcelable.CREATOR);
                            break;
                        case 10:
                            field10 = SafeParcelReader.createString(in, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The extension list is not passed as read. It first goes through
                // GoogleSignInOptions.zam, and that call's result becomes the ninth argument.
                return new GoogleSignInOptions(field1, scopes, account, field4, field5, field6, field7, field8, GoogleSignInOptions.zam(extensions), field10);
            }
            case 20: {
                GoogleSignInAccount googleSignInAccount = null;
                // Both strings start from the same literal rather than null, so a parcel lacking
                // id 4 or id 8 still yields non-null strings.
                String field4 = "";
                String field8 = field4;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Ids 4, 7 and 8 are recognized. Ids 1 to 3, 5, 6 and any others are skipped.
                    if (fieldId == 4) {
                        field4 = SafeParcelReader.createString(in, header);
                    } else if (fieldId == 7) {
                        googleSignInAccount = (GoogleSignInAccount) SafeParcelReader.createParcelable(in, header, GoogleSignInAccount.CREATOR);
                    } else if (fieldId != 8) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field8 = SafeParcelReader.createString(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Arguments are the string of id 4, the account of id 7 and the string of id 8, in
                // that order.
                return new SignInAccount(field4, googleSignInAccount, field8);
            }
            case 21: {
                byte[] bytes = null;
                String field2 = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        // Id 1 carries the raw bytes, read by createByteArray within the field
                        // bounds, and id 2 carries the string.
                        bytes = SafeParcelReader.createByteArray(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field2 = SafeParcelReader.createString(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The string from id 2 is passed before the bytes from id 1.
                return new RetrieveBytesResponse$BlockstoreData(field2, bytes);
            }
            case 22: {
                ArrayList keys = null;
                boolean field2 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        // Id 1 is a string list of keys and id 2 a boolean; the keys stay null if
                        // id 1 is absent.
                        keys = SafeParcelReader.createStringList(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field2 = SafeParcelReader.readBoolean(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The keys list and the boolean are passed in id order.
                return new DeleteBytesRequest(keys, field2);
            }
            case 23: {
                ArrayList keys = null;
                boolean field2 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        // Same two-field layout as the delete request above: a string list at id 1
                        // and a boolean at id 2.
                        keys = SafeParcelReader.createStringList(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        field2 = SafeParcelReader.readBoolean(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                return new RetrieveBytesRequest(keys, field2);
            }
            case 24: {
                Bundle bundle = null;
                ArrayList blockstoreDataList = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        // Id 1 is a Bundle, and id 2 a list whose entries are each decoded with
                        // RetrieveBytesResponse$BlockstoreData.CREATOR.
                        bundle = SafeParcelReader.createBundle(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        blockstoreDataList = SafeParcelReader.createTypedList(in, header, RetrieveBytesResponse$BlockstoreData.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The Bundle and the list are passed in id order; either can be null if its id is
                // missing.
                return new RetrieveBytesResponse(bundle, blockstoreDataList);
            }
            case 25: {
                // The key starts as the default data key constant and is replaced only when id 3
                // is present. A parcel carrying just the bytes of id 1 still yields that default
                // key.
                String key = "com.google.android.gms.auth.blockstore.DEFAULT_BYTES_DATA_KEY";
                byte[] bytes = null;
                boolean field2 = false;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    if (fieldId == 1) {
                        bytes = SafeParcelReader.createByteArray(in, header);
                    } else if (fieldId == 2) {
                        field2 = SafeParcelReader.readBoolean(in, header);
                    } else if (fieldId != 3) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        key = SafeParcelReader.createString(in, header);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Constructor order is key (id 3), boolean (id 2), bytes (id 1), the reverse of id
                // order.
                return new StoreBytesData(key, field2, bytes);
            }
            case 26: {
                Intent intent = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    if (SafeParcelReader.getFieldId(header) != 1) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        // The whole message is a single Intent at id 1. If id 1 is missing,
                        // CloudMessage receives null.
                        intent = (Intent) SafeParcelReader.createParcelable(in, header, Intent.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                return new CloudMessage(intent);
            }
            case 27:
                // There is no safe-parcel header here. The object is built from one strong binder
                // read directly at the current position.
                return new zzd(in.readStrongBinder());
            case 28: {
                String field1 = null;
                String field2 = null;
                String field3 = null;
                String field4 = null;
                String field5 = null;
                String field7 = null;
                int field6 = 0;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    // Ids 1 to 5 and 7 are strings and id 6 an int; others are skipped.
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 1:
                            field1 = SafeParcelReader.createString(in, header);
                            break;
                        case 2:
                            field2 = SafeParcelReader.createString(in, header);
                            break;
                        case 3:
                            field3 = SafeParcelReader.createString(in, header);
                            break;
                        case 4:
                            field4 = SafeParcelReader.createString(in, header);
                            break;
                        case 5:
                            field5 = SafeParcelReader.createString(in, header);
                            break;
                        case 6:
                            field6 = SafeParcelReader.readInt(in, header);
                            break;
                        case 7:
                            field7 = SafeParcelReader.createString(in, header);
                            break;
                        default:
                            SafeParcelReader.skipUnknownField(in, header);
                            break;
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // Arguments follow ids 1 to 7 in order, so the int of id 6 sits between the
                // strings of ids 5 and 7.
                return new RegisterRequest(field1, field2, field3, field4, field5, field6, field7);
            }
            // Any selector not matched above, 29 or any other value, lands here and decodes
            // TelemetryData.
            default: {
                int field1 = 0;
                ArrayList methodInvocations = null;
                int end = SafeParcelReader.validateObjectHeader(in);
                while (in.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(in);
                    int fieldId = SafeParcelReader.getFieldId(header);
                    // Id 1 is an int, and id 2 a list of MethodInvocation entries decoded with
                    // their creator.
                    if (fieldId == 1) {
                        field1 = SafeParcelReader.readInt(in, header);
                    } else if (fieldId != 2) {
                        SafeParcelReader.skipUnknownField(in, header);
                    } else {
                        methodInvocations = SafeParcelReader.createTypedList(in, header, MethodInvocation.CREATOR);
                    }
                }
                SafeParcelReader.ensureAtEnd(in, end);
                // The int defaults to 0 and the list to null when their ids are missing.
                return new TelemetryData(field1, methodInvocations);
            }
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.$r8$classId) {
            case 0:
                return new FragmentState[size];
            case 1:
                return new ActivityResult[size];
            case 2:
                return new IntentSenderRequest[size];
            case 3:
                return new BackStackRecordState[size];
            case 4:
                return new BackStackState[size];
            case 5:
                return new FragmentManager$LaunchedFragmentInfo[size];
            case 6:
                return new FragmentManagerState[size];
            case 7:
                return new ParcelImpl[size];
            case 8:
                return new BeginSignInRequest[size];
            case 9:
                return new BeginSignInResult[size];
            case 10:
                return new GetSignInIntentRequest[size];
            case 11:
                return new BeginSignInRequest$GoogleIdTokenRequestOptions[size];
            case 12:
                return new BeginSignInRequest$PasskeyJsonRequestOptions[size];
            case 13:
                return new BeginSignInRequest$PasskeysRequestOptions[size];
            case 14:
                return new BeginSignInRequest$PasswordRequestOptions[size];
            case 15:
                return new SignInCredential[size];
            case 16:
                return new GoogleSignInOptionsExtensionParcelable[size];
            case 17:
                return new SignInConfiguration[size];
            case 18:
                return new GoogleSignInAccount[size];
            case 19:
                return new GoogleSignInOptions[size];
            case 20:
                return new SignInAccount[size];
            case 21:
                return new RetrieveBytesResponse$BlockstoreData[size];
            case 22:
                return new DeleteBytesRequest[size];
            case 23:
                return new RetrieveBytesRequest[size];
            case 24:
                return new RetrieveBytesResponse[size];
            case 25:
                return new StoreBytesData[size];
            case 26:
                return new CloudMessage[size];
            case 27:
                return new zzd[size];
            case 28:
                return new RegisterRequest[size];
            default:
                // Mirrors the default branch of createFromParcel, so unmatched selectors give
                // TelemetryData in both methods.
                return new TelemetryData[size];
        }
    }
}
