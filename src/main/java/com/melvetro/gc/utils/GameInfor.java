/*
 * Holds one game's listing data as plain getter/setter pairs with no logic. goGameDetail in
 * GameDetail reads most of these fields into a Bundle. Setters store exactly the value they
 * receive.
 */
package com.melvetro.gc.utils;

import java.util.ArrayList;

public class GameInfor {

    /**
     * Defaults to 0 until SetGameID is called, and goGameDetail sends it as "appID".
     */
    private long id = 0;
    /**
     * Not read by goGameDetail; a price stored here does not reach the detail screen's "isPay"
     * path.
     */
    private float rmb;
    private String mGameName;
    private String mGameType;
    private String mGamePackageName;
    private String mGameSize;
    private String mGameVersion;
    /**
     * Sent as "versionCode" by goGameDetail; defaults to 0 when never set.
     */
    private long mGameVersionCode;
    private String mGameIntroduce;
    /**
     * Kept as preformatted text and passed to the detail screen unchanged under "date".
     */
    private String mGameDate;
    private long mGameDing;
    private long mGameDownTimes;
    private String mGameDownUri;
    private String mGameIcoName;
    private String mGameAPKname;
    private String mGameIcoDownUri;
    private String  mGameRecIcoDownUri;
    /**
     * Boxed, so it starts as null. goGameDetail unboxes it into an int and throws if it was never
     * set.
     */
    private Integer mGameCommentCounts;
    /**
     * Starts as null; goGameDetail passes it as "pics" as-is, so an unset list reaches the
     * receiver as null.
     */
    private ArrayList<String> mlist =null;
    public float getRmb() {
		return rmb;
	}

	public void setRmb(float rmb) {
		this.rmb = rmb;
	}

	public Integer getmGameCommentCounts() {
		return mGameCommentCounts;
	}

	public void setmGameCommentCounts(Integer mGameCommentCounts) {
		this.mGameCommentCounts = mGameCommentCounts;
	}

	public void SetGameID(long gameId)
    {
        id = gameId;
    }

    public long GetGameID()
    {
        return id;
    }

    public void SetGameDing(long ding)
    {
        mGameDing = ding;
    }

    public long GetGameDing()
    {
        return mGameDing;
    }

    public void SetGameDownTimes(long down)
    {
        mGameDownTimes = down;
    }

    public long GetGameDownTimes()
    {
        return mGameDownTimes;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show up here.
     */
    public void SetGamePicsList(ArrayList<String> list)
    {
        mlist = list;
    }

    public ArrayList<String> GetGamePicsList()
    {
        return mlist;
    }

    public void SetGameType(String type)
    {
        mGameType = type;
    }

    public String GetGameType()
    {
        return mGameType;
    }
    
    public void SetGameAPKname(String apkname)
    {
        mGameAPKname = apkname;
    }

    public String GetGameAPKname()
    {
        return mGameAPKname;
    }
    
    /**
     * Read by goGameDetail as the complete "imageIcoUri"; no server prefix is added to it, unlike
     * the Application-based paths.
     */
    public void SetGameIcoUri(String uri) {
        mGameIcoDownUri = uri;
    }

    public String GetGameIcoUri()
    {
        return mGameIcoDownUri;
    }
    
    /**
     * Kept separately from the icon URI above and not read by goGameDetail.
     */
    public void SetGameRecIcoUri(String uri)
    {
        mGameRecIcoDownUri = uri;
    }

    public String GetGameRecIcoUri()
    {
        return mGameRecIcoDownUri;
    }
    
    public void SetGameIntroduce(String info)
    {
        mGameIntroduce = info;
    }

    public String GetGameIntroduce()
    {
        return mGameIntroduce;
    }

    public void SetGameName(String name)
    {
        mGameName = name;
    }

    public String GetGameName()
    {
        return mGameName;
    }

    public void SetPackageName(String pname)
    {
        mGamePackageName = pname;
    }

    public String GetPackageName()
    {
        return mGamePackageName;
    }
    
    public void SetGameVersion(String version)
    {
        mGameVersion = version;
    }

    public String GetGameVersion()
    {
        return mGameVersion;
    }
    public void SetGameVersionCode(long code)
    {
       this.mGameVersionCode = code;
    }

    public long GetGameVersionCode()
    {
        return mGameVersionCode;
    }

    public void SetGameDate(String date)
    {
        mGameDate = date;
    }

    public String GetGameDate()
    {
        return mGameDate;
    }

    public void SetDownUri(String uri)
    {
        mGameDownUri = uri;
    }

    public String GetDownUri()
    {
        return mGameDownUri;
    }

    public void SetPackageSize(String pksize)
    {
        mGameSize = pksize;
    }

    public String GetPackageSize()
    {
        return mGameSize;
    }

    public void SetIcoName(String pname)
    {
        mGameIcoName = pname;
    }

    public String GetIcoName()
    {
        return mGameIcoName;
    }
}
