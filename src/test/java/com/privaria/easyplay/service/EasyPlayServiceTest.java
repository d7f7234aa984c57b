/*
 * Runs EasyPlayService against the server to check two flows. The first registers and logs in a
 * fresh user, checks the session id that JabberRPC keeps, and pages through the hottest apps. The
 * second checks that JSON replies for comments, search and the lottery come back as typed objects
 * inside a Result.
 */
package com.privaria.easyplay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.List;

import org.junit.Test;

import com.privaria.easyplay.bean.v1_9_3.Application;
import com.privaria.easyplay.bean.v1_9_3.Comment;
import com.privaria.easyplay.bean.v1_9_3.Prize;
import com.privaria.easyplay.bean.v1_9_3.Result;
import com.privaria.easyplay.bean.v1_9_3.User;
import com.privaria.xmpp.JabberRPC;

public class EasyPlayServiceTest {

	@Test
	public void registerLoginInfoAndHottestPages() throws Exception {
		EasyPlayService eps = EasyPlayService.getEasyPlayService("100000");
		// nanoTime modulo 100000 adds up to five digits, giving a name of 7 to 11 characters, such
		// as tester4271, that is unlikely to match one registered by an earlier run.
		String name = "tester" + System.nanoTime() % 100000;
		User user = new User();
		user.setUserName(name);
		user.setUserPwd("secret1");
		// On success registerUser answers a 24-character session id; refusals come back as short
		// codes such as "3" or "4", so the length alone tells them apart.
		assertEquals(24, eps.registerUser(user).length());

		String sid = eps.userLogin(name, "secret1");
		assertEquals(24, sid.length());
		assertEquals(sid, JabberRPC.sid);
		assertEquals(name, eps.getUserInfo(name).getUserName());

		List<Application> first = eps.getHotestApps(0, 5);
		// Paging is (first item, count): pages starting at 0 and at 5 do not overlap, so their
		// first apps must differ.
		List<Application> second = eps.getHotestApps(5, 5);
		assertEquals(5, first.size());
		assertFalse(second.isEmpty());
		assertNotEquals(first.get(0).getId(), second.get(0).getId());

		// a wrong password is refused and leaves the session id alone
		assertNotEquals(24, eps.userLogin(name, "wrong-pass").length());
		assertEquals(sid, JabberRPC.sid);
		assertNotNull(eps.getApplication(first.get(0).getId()));
	}

	@Test
	public void jsonRepliesDecodeIntoResultObjects() throws Exception {
		EasyPlayService eps = EasyPlayService.getEasyPlayService("100000");
		User user = eps.getUserInfo("gamer88");

		Comment comment = new Comment();
		comment.setAppId(101);
		comment.setUserId(user.getId());
		comment.setUserName(user.getUserName());
		comment.setContent("good game");
		Result posted = eps.uploadComment(comment);
		Comment back = (Comment) posted.getResultObj();
		assertEquals("good game", back.getContent());
		assertNotNull(back.getFloorNum());
		Result again = eps.uploadComment(comment);
		// Each upload moves the app's comment counter on by one, so posting the same comment again
		// gets the next floor number.
		assertEquals(back.getFloorNum() + 1, ((Comment) again.getResultObj()).getFloorNum().intValue());

		// searchApp takes the user id first and the search text second.
		Result found = eps.searchApp(user.getId(), eps.getApplication(101).getAppName());
		List<?> apps = (List<?>) found.getResultObj();
		assertEquals(Integer.valueOf(101), ((Application) apps.get(0)).getId());

		// Plan 1 is the cheapest draw level; the cast needs the reply to carry a Prize rather than
		// an error code.
		Result drawn = eps.lottery(user.getId(), 1);
		assertNotNull(((Prize) drawn.getResultObj()).getPrizeName());
	}
}
