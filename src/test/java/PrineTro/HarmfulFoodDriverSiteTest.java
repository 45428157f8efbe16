package PrineTro;

import static PrineTro.HarmfulFoodDriverTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import kfda.KfdaSite;

// 대역 사이트(stubs/kfda)를 이 JVM 의 HTTP 프록시로 띄우고 드라이버의 URL 을 그대로 받게 한다
public class HarmfulFoodDriverSiteTest {

	@BeforeClass
	public static void startSite() throws Exception {
		System.setProperty("http.proxyHost", "localhost");
		// start returns the port the OS picked and serves on a daemon thread, so the site needs no
		// shutdown and ends with the test JVM.
		System.setProperty("http.proxyPort", String.valueOf(KfdaSite.start()));
	}

	/**
	 * A fresh XPath per call, evaluated to a string, so a path that matches nothing gives ""
	 * rather than an exception.
	 */
	private static String at(Document doc, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path, doc);
	}

	// 검색된항목들의 seq 를 빈칸으로 이어 붙인다
	private static String seqs(Document doc) {
		// getElementsByTagName keeps document order, so the result shows the order in which the
		// driver wrote the items, and no items gives "".
		NodeList items = doc.getElementsByTagName("검색된항목");
		String seqs = "";
		for (int i = 0; i < items.getLength(); i++)
			seqs += (i > 0 ? " " : "") + ((Element) items.item(i)).getAttribute("seq");
		return seqs;
	}

	// 문서가 그 문서가 가리키는 스키마에 맞는지
	private static void assertValid(Document doc) throws Exception {
		// Validation runs on the serialized text against the fixed classpath XSD, and any mismatch
		// throws and fails the test.
		StringWriter xml = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
				.newSchema(HarmfulFoodDriver.class.getResource("/HarmfulFoodDriverDocument.xsd")).newValidator()
				.validate(new StreamSource(new StringReader(xml.toString())));
	}

	@Test
	public void listAll() throws Exception {
		Document doc = ask("/식품/검사부적합/모두보기");
		assertValid(doc);
		// Seven posts at five per page make two pages: (7 + 5 - 1) / 5 = 2.
		assertEquals("7 1 2", at(doc, "concat(//검색결과/@총건수, ' ', //검색결과/@현재페이지, ' ', //검색결과/@전체페이지)"));
		assertEquals("18 17 16 15 14", seqs(doc));
		// Seq 18 is a notice, so the site shows a notice image with alt text 공지 in place of a
		// number.
		assertEquals("공지", at(doc, "//검색된항목[@seq='18']/번호"));
		// Plain rows count down from the total: seq 17 is at index 1, giving 7 - 1 = 6.
		assertEquals("6", at(doc, "//검색된항목[@seq='17']/번호"));
		assertEquals("흰우유", at(doc, "//검색된항목[@seq='17']/제품명"));
		// The site leaves the file cell empty for seq 17 and puts an image with alt text 첨부파일 for
		// seq 16.
		assertEquals("첨부없음", at(doc, "//검색된항목[@seq='17']/첨부"));
		assertEquals("첨부파일", at(doc, "//검색된항목[@seq='16']/첨부"));
	}

	@Test
	public void searchByProductAndCompany() throws Exception {
		// The site matches by substring in the product or company column only. A search with no
		// hits still answers a document, with count 0, not null.
		assertEquals("17 14", seqs(ask("/식품/검사부적합/제품명/우유")));
		assertEquals("15 13", seqs(ask("/식품/검사부적합/업체명/행복식품")));
		assertEquals("0", at(ask("/식품/검사부적합/제품명/없는제품"), "//검색결과/@총건수"));
	}

	@Test
	public void secondPage() throws Exception {
		Document doc = ask("/식품/검사부적합/모두보기/pageNo/2");
		assertEquals("2", at(doc, "//검색결과/@현재페이지"));
		// Page 2 covers indexes (2 - 1) * 5 = 5 up to the total of 7, so only seqs 13 and 12
		// remain.
		assertEquals("13 12", seqs(doc));
		// Seq 13 has an empty product name, so the concatenation starts with the separator.
		assertEquals("|행복식품", at(doc, "concat(//검색된항목[@seq='13']/제품명, '|', //검색된항목[@seq='13']/업체명)"));
	}

	@Test
	public void board85SearchedByGubunAndKeyword() throws Exception {
		// This board uses the other host, whose search sends gubun 1 for product and 2 for company
		// with a keyword parameter.
		assertEquals("851", seqs(ask("/의약품의약외품/회수판매중지/제품명/두통약")));
		assertEquals("852", seqs(ask("/의약품의약외품/회수판매중지/업체명/서울약품")));
	}

	@Test
	public void everyBoardPathReachesItsBoard() throws Exception {
		String[][] boards = { { "식품/검사부적합", "18 17 16 15 14" }, { "식품/행정처분", "791 792" },
				{ "식품/회수판매중지", "781 782" }, { "식품/외국위해식품", "801 802" },
				{ "의약품의약외품/행정처분", "841 842" }, { "의약품의약외품/회수판매중지", "851 852" },
				{ "의약품의약외품/안전성서한", "3941 3942" }, { "의약품의약외품/외국위해의약품", "3951 3952" },
				{ "의료기기/행정처분", "871 872" }, { "의료기기/회수판매중지", "881 882" },
				{ "의료기기/안전성서한", "3961 3962" }, { "의료기기/외국위해의료기기", "3971 3972" },
				{ "화장품/행정처분", "3921 3922" }, { "화장품/회수판매중지", "3911 3912" },
				{ "화장품/외국위해화장품", "3931 3932" } };
		// The board path doubles as the assertion message, so a failure names the board that went
		// wrong. Only the first page of each board is compared.
		for (String[] board : boards)
			assertEquals(board[0], board[1], seqs(ask("/" + board[0] + "/모두보기")));
	}

	@Test
	public void detailWithAttachment() throws Exception {
		Document doc = ask("/식품/검사부적합/모두보기/seq/12");
		assertValid(doc);
		assertEquals("된장 아플라톡신 검출|된장|전통장독|2026-11-01",
				at(doc, "concat(//제목, '|', //제품명, '|', //업체명, '|', //등록일)"));
		// The site turns the stored \n\n into a paragraph break and \n into <br>. This pins how
		// the driver turns those back into newlines, including the two leading ones.
		assertEquals("\n\n아플라톡신이 검출되었습니다.\n기준은 10 이하입니다.\n\n판매를 중지하였습니다.", at(doc, "//내용"));
		assertEquals("검사결과.hwp", at(doc, "//첨부파일"));
		// The address is the absolute form of the site-relative path, the fifth *-separated field
		// of the download link. The size comes from the sixth field.
		assertEquals("http://www.kfda.go.kr/files/76/12", at(doc, "//첨부파일/@주소"));
		assertEquals("34816", at(doc, "//첨부파일/@크기"));
	}

	@Test
	public void board85DetailTakesProductAndCompanyFromSecondTable() throws Exception {
		// On this host the detail table has no product or company rows, so they can only come from
		// the second table.
		Document doc = ask("/의약품의약외품/회수판매중지/모두보기/seq/851");
		assertEquals("두통약 회수|두통약|한국제약", at(doc, "concat(//제목, '|', //제품명, '|', //업체명)"));
	}

	@Test
	public void unreachableSiteAnswersNull() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// The socket is closed again at once, so nothing listens on that port and every request
		// fails to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			assertNull(ask("/식품/검사부적합/모두보기"));
			assertNull(ask("/식품/검사부적합/모두보기/seq/12"));
		} finally {
			// Restored in finally so that tests running later, in whatever order JUnit picks,
			// still reach the site.
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void unknownSeqAnswersNull() throws Exception {
		// The site answers an unknown seq with a 404 page that has no table, and the driver turns
		// that into a null document.
		assertNull(ask("/식품/검사부적합/모두보기/seq/99"));
	}
}
