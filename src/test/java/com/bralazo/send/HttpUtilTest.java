/*
 * Calls HttpUtil.doPost with the fixed host URL and checks that the stub server answers it. The
 * answer or the failure reaches a Handler on the main looper with the caller's what code.
 */
package com.bralazo.send;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bralazo.send.stub.StubServer;
import com.bralazo.send.util.HttpUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Posts reach the configured server in place of the fixed one and answer on the main thread. */
public class HttpUtilTest extends AppCase {

	/**
	 * A copy of each delivered message, and the thread it was handled on. The copy is needed
	 * because the Looper recycles the Message after handleMessage returns.
	 */
	private final List<Message> answers = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			answers.add(Message.obtain(msg));
			threads.add(Thread.currentThread());
		}
	};

	@Test
	public void answerReachesHandlerOnMainThread() throws Exception {
		// The echo endpoint joins params a and b, so the answer shows that both arrived decoded.
		server.on("in/test!echo", request -> StubServer.answer(1, request.get("a") + "|" + request.get("b")));
		// A value with a space, an ampersand and an equals sign shows the form parameters are
		// encoded. The 7 comes back as the message's what.
		HttpUtil.doPost(app, "https://203.0.113.10/kls/in/test!echo", 7, handler, "a", "送 & =", "b", "2");
		waitFor("answer", () -> answers.size() == 1);
		assertEquals(7, answers.get(0).what);
		assertEquals("{\"code\":1,\"msg\":\"送 & =|2\"}", answers.get(0).obj);
		assertEquals(Looper.getMainLooper().getThread(), threads.get(0));
	}

	@Test
	public void failedPostHandsEmptyString() throws Exception {
		// The stub has no handler for this path, and the failure reaches the handler as an empty
		// string under the same what.
		HttpUtil.doPost(app, "https://203.0.113.10/kls/in/no!such", 9, handler);
		waitFor("answer", () -> answers.size() == 1);
		assertEquals(9, answers.get(0).what);
		assertEquals("", answers.get(0).obj);
	}
}
