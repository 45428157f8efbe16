/*
 * Covers refusals and null answers that need no site. ask acts as the host does: it sets an owner
 * callback, checks that request accepted the path, then waits up to 30 seconds for the first
 * onResponse.
 */
package PrineTro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.w3c.dom.Document;

// 사이트 없이 도는 오류 경로: 호스트처럼 setOwner, request, onResponse 로 받는다
public class HarmfulFoodDriverTest {

	/**
	 * LinkedBlockingQueue rejects null elements, so a null document is queued as this marker and
	 * turned back into null.
	 */
	private static final Object NONE_ = new Object();

	// path 를 새 드라이버에 요청하고 owner 가 처음 받은 문서를 돌려준다(결과 없음은 null)
	static Document ask(String path) throws InterruptedException {
		BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
		HarmfulFoodDriver driver = new HarmfulFoodDriver();
		driver.setOwner((uri, document) -> answers.add(null == document ? NONE_ : document));
		assertTrue(driver.request(path));
		// poll returns null on timeout, which the next line turns into a failure naming the path.
		Object answer = answers.poll(30, TimeUnit.SECONDS);
		assertNotNull("owner 가 답을 받지 못함: " + path, answer);
		return answer == NONE_ ? null : (Document) answer;
	}

	@Test
	public void refusedWithoutOwner() {
		assertFalse(new HarmfulFoodDriver().request("/식품/검사부적합/모두보기"));
	}

	@Test
	public void refusedWhileBusy() throws InterruptedException {
		CountDownLatch answered = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		HarmfulFoodDriver driver = new HarmfulFoodDriver();
		// The owner blocks inside its callback, so the driver is still busy when the second
		// request arrives.
		driver.setOwner((uri, document) -> {
			answered.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		assertTrue(driver.request("/식품/검사부적합"));
		assertTrue(answered.await(30, TimeUnit.SECONDS));
		assertFalse(driver.request("/식품/검사부적합"));
		// Releasing the owner lets the driver's worker thread finish once the assertions are done.
		release.countDown();
	}

	@Test
	public void shortPathAndUnknownClassificationAnswerNull() throws InterruptedException {
		// These paths are still accepted by request; the driver answers them with a null document
		// rather than refusing them.
		assertNull(ask("/식품/검사부적합"));
		assertNull(ask("/식품/검사부적합/제품명")); // 검색어 없는 검색
		assertNull(ask("/식품/없는분류/모두보기"));
	}
}
