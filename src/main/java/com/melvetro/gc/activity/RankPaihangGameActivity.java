/*
 * Hot-games list fixed to game mode 3, with the game type name and id taken from the intent's
 * "GameType" and "GameTypeId" extras before super.onCreate runs; a missing id gives -1.
 */
package com.melvetro.gc.activity;

import android.os.Bundle;

public class RankPaihangGameActivity  extends BaseHotGamesActivity
{
	String gameType = null;
	int gameTypeId = -1;
	int gameMode = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.gameType = this.getIntent().getStringExtra("GameType");
		this.gameTypeId = this.getIntent().getIntExtra("GameTypeId", -1);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getGameTypeId()
	{
		return this.gameTypeId;
	}

	@Override
	public String getGameType()
	{
		return this.gameType;
	}

	@Override
	public int getGameMode()
	{
		return this.gameMode;
	}

}
