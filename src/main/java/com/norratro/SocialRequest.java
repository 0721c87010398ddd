/*
 * Runs one GET request against the social server on its own thread, chosen by the type code in the
 * first constructor argument: a profile (0 for the caller, 1 for a given user), a page of friends
 * (2), or a user image (3). The constructor stores the URL, the AccessToken value and the
 * listener. After start(), run performs the request, parses the body into TokenInfo entries or a
 * Bitmap, and posts the outcome to mHandler. Result fields are written on the worker thread and
 * read in the posted Runnable, which runs on the looper of the thread that constructed the
 * request.
 */
package com.norratro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.norratro.config.ServerConfig;
import com.norratro.utils.HttpRequest;
import com.norratro.utils.android.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SocialRequest extends Thread
{
    private int mType = 0;
    private String mUrl;
    private String mToken;
    private HttpRequest mHttp;
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so that
     * thread must have one, and every listener callback runs there.
     */
    private Handler mHandler = new Handler();

    Object mListener;
    /**
     * 0 means success; any other value is the HttpRequest result code, or -1 after an exception or
     * an unparsable profile.
     */
    int resultCode = 0;
    TokenInfo[] entries;
    int startIndex;
    int totalResults;
    Bitmap bitmap;

    /**
     *
     * @param args 0:種別
     *             0の場合 1:String token 2:リスナー
     *             1の場合 1:String token 2:String tcnumber 3:リスナー
     *             2の場合 1:String token 2:Integer offset 3:Integer max 4:リスナー
     *             3の場合 1:TokenInfo 2:String tcnumber 3:String size 4:String format 5:リスナー
     */
    public SocialRequest( Object ... args)
    {
        // args[0] must be an Integer. Any other type code leaves mUrl null, run then does nothing,
        // and the listener is never called.
        mType = (Integer) args[0];
        switch( mType )
        {
        case 0:
            setProfileRequest((String) args[1],null, args[2]);
            break;

        case 1:
            setProfileRequest((String) args[1],(String) args[2], args[3]);
            break;

        case 2:
            setFriendsRequest((String) args[1], (Integer)args[2], (Integer)args[3], args[4]);
            break;

        case 3:
            setImageRequest((TokenInfo) args[1], (String)args[2], (String)args[3], (String)args[4], args[5]);
            break;

        default:
            break;
        }
    }

    void setProfileRequest(final String token, final String tcnumber, final Object listener)
    {
        if( tcnumber != null )
        {
            mUrl = ServerConfig.getInstance().getSocialUrl(2) +
                "os/v1/rest/people/" + tcnumber + "/@self?fields=id,nickname,birthday,gender,aboutMe,bloodType";
        }
        else
        {
            mUrl = ServerConfig.getInstance().getSocialUrl(2) +
                "os/v1/rest/people/@me/@self?fields=id,nickname,birthday,gender,aboutMe,bloodType";
        }
        mToken = "AccessToken token=\"" + token + "\"";
        mListener = listener;
    }

    void handleProfileResponse(final String response)
    {
        // On a null body, entries stays null, but the listener is still called below. An
        // unparsable body is reported as an error.
        if( response != null ){
            try
            {
                JSONObject json = new JSONObject(response);
                JSONObject entry = json.getJSONObject("entry");
                entries = new TokenInfo[1];
                entries[0] = parseEntry(entry);
            }
            catch (JSONException e)
            {
                DebugLog.warn("Exception :: " + e.toString());
                // An error code already set by the request is kept rather than replaced by -1.
                if(resultCode == 0){
                    resultCode = -1;
                }
            }
        }

        mHandler.post(new Runnable()
        {
            public void run()
            {
                // A listener that is not a ResultListener fails here, on the looper thread.
                ResultListener listener = (ResultListener)mListener;
                // Success always reports a count of 1.
                if(resultCode == 0){
                    listener.onResult(0, 1, entries);
                }else{
                    listener.onError(resultCode);
                }
            }
        });
    }

    void setFriendsRequest(final String token, final int offset, final int max, final Object listener)
    {
        // With offset 20 and max 10, the query becomes "?count=10&startIndex=20&fields=...".
        mUrl = ServerConfig.getInstance().getSocialUrl(2) +
                "os/v1/rest/people/@me/@friends?count=" + max + "&startIndex=" + offset +
                "&fields=id,nickname,birthday,gender,aboutMe,bloodType";
        mToken = "AccessToken token=\"" + token + "\"";
        mListener = listener;
    }

    void handleEntriesResponse(final String response)
    {
        if( response != null ){
            try
            {
                JSONObject json = new JSONObject(response);
                // Missing or unparsable totals are only logged. startIndex and totalResults keep
                // their earlier values (normally 0), resultCode is unchanged, and entries are
                // still parsed from the same body.
                startIndex = json.getInt("startIndex");
                totalResults = json.getInt("totalResults");
            }
            catch (JSONException e)
            {
                DebugLog.warn("Exception :: " + e.toString());
            }
            entries = parseEntries(response);
        }

        mHandler.post(new Runnable()
        {
            public void run()
            {
                ResultListener listener = (ResultListener)mListener;
                // A null body, or one without entries, still reports success with null entries
                // when resultCode is 0.
                if(resultCode == 0){
                    listener.onResult(startIndex,totalResults,entries);
                }else{
                    listener.onError(resultCode);
                }
            }
        });
    }

    void setImageRequest(final TokenInfo info, final String tcnumber, final String size, final String format, final Object listener)
    {
        StringBuilder builder = new StringBuilder(1024);
        // The user-number segment stays as the #USER_NUMBER# placeholder, which run fills in from
        // PurchaseManager. Size "s" with format "png" gives a URL ending
        // ".../<tcnumber>/s?format=png". No token is stored, so the image is requested without
        // one.
        builder.append(ServerConfig.getInstance().getSocialUrl(2) + "os/v1/images/" + "#USER_NUMBER#" + "/" + tcnumber + "/" + size);
        if(format != null){
            builder.append("?format=" + format);
        }
        mUrl = builder.toString();
        mListener = listener;
    }

    void handleImageResponse(final byte[] response)
    {
        // Bytes are decoded only on success. BitmapFactory returns null for undecodable data, and
        // that null is passed to onBitmap as is.
        if(resultCode == 0){
            bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
        }

        mHandler.post(new Runnable()
        {
            public void run()
            {
                // Type 3 listeners must implement BitmapListener.
                BitmapListener listener = (BitmapListener)mListener;

                if(resultCode != 0){
                    listener.onError(resultCode);
                }else{
                    listener.onBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Returns null when the body is not JSON, has no "entry" array, or has an empty one, so
     * callers see null rather than a zero-length array. An element that is not an object leaves a
     * null slot but keeps the array length.
     */
    private TokenInfo[] parseEntries(String response)
    {
        JSONArray array = null;
        try
        {
            JSONObject json = new JSONObject(response);                        
            array = json.getJSONArray("entry");
        }
        catch (JSONException e)
        {
            DebugLog.warn("Exception :: " + e.toString());
        }

        TokenInfo[] entries = null;
        if(array == null || array.length() < 1){
            return null;
        }

        entries = new TokenInfo[array.length()];
        for (int i = 0; i < array.length(); i++ )
        {
            JSONObject obj = null;
            try
            {
                obj = array.getJSONObject( i );
                entries[ i ] = parseEntry(obj) ;
            }
            catch( JSONException e )
            {
                DebugLog.warn("Exception :: " + e.toString());
            }
        }
        return entries;
    }

    /**
     * Each field is read on its own, so a missing field is logged and left null while the others
     * are still filled; "id" becomes tcnumber. init takes the values in the order id, nickname,
     * birthday, aboutMe, gender, bloodType. The result is null only for a null entry.
     */
    private TokenInfo parseEntry(JSONObject entry){
        TokenInfo info = null;
        if( entry != null)
        {
            info = new TokenInfo();

            String gender = null;
            try
            {
                gender = entry.getString("gender");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }

            String nickname = null;
            try
            {
                nickname = entry.getString("nickname");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }

            String tcnumber = null;
            try
            {
                tcnumber = entry.getString("id");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }

            String birthday = null;
            try
            {
                birthday = entry.getString("birthday");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }

            String bloodType = null;
            try
            {
                bloodType = entry.getString("bloodType");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }

            String aboutMe = null;
            try
            {
                aboutMe = entry.getString("aboutMe");
            }
            catch (JSONException e)
            {
                DebugLog.error("Exception :: " + e.toString());
            }
            info.init(tcnumber, nickname, birthday, aboutMe, gender, bloodType);
        }
        return info;
    }

    public void run()
    {
        // Thread.run does nothing here because no Runnable target was given.
        super.run();
		switch( mType )
		{
		case 0:
		case 1:
            try
            {
                // If the HttpRequest constructor throws, mHttp stays null, so the check below
                // passes a null body to the handler along with resultCode -1.
                mHttp = new HttpRequest(PurchaseManager.getInstance().getContext(), mUrl, mToken, null, "GET");
                resultCode = mHttp.execute(null);
            }
            catch (Exception e){
                resultCode = -1;
            }
            String profileResponse = mHttp == null ? null : mHttp.getResponse();
            handleProfileResponse(profileResponse);
			break;

        case 2:
            try
            {
                mHttp = new HttpRequest(PurchaseManager.getInstance().getContext(), mUrl, mToken, null, "GET");
                resultCode = mHttp.execute(null);
            }
            catch (Exception e){
                resultCode = -1;
            }

            String entriesResponse = mHttp == null ? null : mHttp.getResponse();
            handleEntriesResponse(entriesResponse);
            break;

        case 3:
            // The placeholder is replaced here on the worker thread, using the user id at request
            // time rather than at construction.
            String tcnumber = PurchaseManager.getInstance().getUserId();
            mUrl = mUrl.replaceAll("#USER_NUMBER#", tcnumber);
            try
            {
                mHttp = new HttpRequest(PurchaseManager.getInstance().getContext(), mUrl, null, null, "GET");
                // "BUFFER" is passed, and the body is read with getResponseBytes, unlike the text
                // requests above.
                resultCode = mHttp.execute("BUFFER");
            }
            catch (Exception e){
                resultCode = -1;
            }

            byte[] imageResponse = mHttp == null ? null : mHttp.getResponseBytes();
            handleImageResponse(imageResponse);
            break;

		default:
			break;
		}
    }

}
