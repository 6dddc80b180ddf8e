package com.renlalia.v2;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import hy.ysg.uc.R;

public class TileInfoTest extends WorldTest {
	@Test
	public void tappingAnotherPlayersCityShowsItsDetails() throws Exception {
		worldMap("tester", "test123");
		drag(-4 * view().mTileWidth - 10);
		tap(319202);
		final TileInfoActivity info = next(game, TileInfoActivity.class);
		until(info, () -> "Brindle".equals(((TextView) info.findViewById(R.id.titleinfo_title)).getText().toString()));
		assertEquals("rival", ((TextView) info.findViewById(R.id.tileinfo_username)).getText().toString());
		assertEquals("(-395,3)", ((TextView) info.findViewById(R.id.tileinfo_point)).getText().toString());
		assertEquals("60", ((TextView) info.findViewById(R.id.tileinfo_population)).getText().toString());
	}
}
