// 대역 사이트: 여기서 닿지 않는 kfda.go.kr 와 ezdrug.kfda.go.kr 게시판을 posts.tsv 의 글로 흉내 내는
// 작은 HTTP 프록시(localhost 전용). 드라이버의 JVM 을 -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT 로
// 여기에 보내면 드라이버의 URL 이 그대로 온다. 사용법: java -cp target/classes kfda.KfdaSite [port]
package kfda;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KfdaSite {

	// posts.tsv 의 열
	private static final int BOARD = 0, SEQ = 1, NOTICE = 2, PRODUCT = 3, COMPANY = 4, TITLE = 5, DATE = 6,
			CONTENT = 7, FILE = 8, SIZE = 9;
	private static final int PAGE_SIZE = 5;
	private static final String NO_TABLE = "<html><body><p>게시물이 없습니다.</p></body></html>";
	private static final List<String[]> posts_ = load();

	public static void main(String[] args) throws IOException {
		ServerSocket server = open(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("kfda 대역 사이트: localhost:" + server.getLocalPort());
		serve(server);
	}

	// 빈 포트에서 뒤에서 돌리고 그 포트를 돌려준다(테스트용)
	public static int start() throws IOException {
		ServerSocket server = open(0);
		Thread thread = new Thread(() -> serve(server));
		thread.setDaemon(true);
		thread.start();
		return server.getLocalPort();
	}

	private static ServerSocket open(int port) throws IOException {
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	private static void serve(ServerSocket server) {
		while (true) {
			try (Socket socket = server.accept()) {
				answer(socket);
			} catch (IOException | RuntimeException e) { // 잘못된 요청 하나로 사이트가 멈추지 않게
				e.printStackTrace();
			}
		}
	}

	// 요청 줄은 절대 형식: GET http://HOST/PATH?QUERY HTTP/1.1 (검색어는 %-이스케이프된 UTF-8 로 온다)
	private static void answer(Socket socket) throws IOException {
		InputStream in = new BufferedInputStream(socket.getInputStream());
		String[] requestLine = readLine(in).split(" ");
		while (readLine(in).length() > 0)
			; // 머리글은 버린다
		String body = requestLine.length == 3 ? page(requestLine[1]) : null;
		byte[] bytes = (null == body ? NO_TABLE : body).getBytes("EUC-KR");
		String head = (null == body ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
				+ "\r\nContent-Type: text/html; charset=euc-kr\r\nContent-Length: " + bytes.length
				+ "\r\nConnection: close\r\n\r\n";
		OutputStream out = socket.getOutputStream();
		out.write(head.getBytes(ISO_8859_1));
		out.write(bytes);
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
			if (b != '\r')
				line.write(b);
		return line.toString(ISO_8859_1);
	}

	// 날 UTF-8 바이트와 %-이스케이프를 함께 푼다
	private static String decode(String value) {
		return new String(URLDecoder.decode(value, ISO_8859_1).getBytes(ISO_8859_1), UTF_8);
	}

	private static String page(String target) {
		Map<String, String> query = new HashMap<>();
		int mark = target.indexOf('?');
		if (mark != -1) {
			for (String pair : target.substring(mark + 1).split("&")) {
				int equal = pair.indexOf('=');
				if (equal != -1)
					query.put(pair.substring(0, equal), decode(pair.substring(equal + 1)));
			}
		}
		String address = mark == -1 ? target : target.substring(0, mark);
		String pageNo = query.getOrDefault("pageNo", "");
		int page = pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo);
		if (address.compareTo("http://kfda.go.kr/index.kfda") == 0) {
			String board = query.getOrDefault("mid", "");
			if (query.getOrDefault("cmd", "").compareTo("v") == 0)
				return detail(board, query.getOrDefault("seq", ""), false);
			String key = query.getOrDefault("searchkey", "");
			int[] columns = new int[0];
			if (key.compareTo("product_nm") == 0 || key.compareTo("recall_product") == 0)
				columns = new int[] { PRODUCT };
			else if (key.compareTo("upso_nm") == 0 || key.compareTo("recall_manager") == 0)
				columns = new int[] { COMPANY };
			else if (key.compareTo("title:contents") == 0)
				columns = new int[] { TITLE, CONTENT };
			return list(board, columns, query.getOrDefault("searchword", ""), page, false);
		}
		if (address.compareTo("http://ezdrug.kfda.go.kr/kfda2") == 0) {
			String cmd = query.getOrDefault("cmd", "");
			if (cmd.compareTo("CCHAA01L5") == 0)
				return detail("85", query.getOrDefault("targetItemSeq", ""), true);
			if (cmd.compareTo("CCHAA01L4") == 0) {
				String gubun = query.getOrDefault("gubun", "");
				int[] columns = new int[0];
				if (gubun.compareTo("1") == 0)
					columns = new int[] { PRODUCT };
				else if (gubun.compareTo("2") == 0)
					columns = new int[] { COMPANY };
				return list("85", columns, query.getOrDefault("keyword", ""), page, true);
			}
		}
		return null;
	}

	// 게시판의 글 가운데 columns 의 어느 열에 word 가 든 글(columns 가 비면 모두)의 page 쪽
	private static String list(String board, int[] columns, String word, int page, boolean ezdrug) {
		List<String[]> found = new ArrayList<>();
		boolean isHeld = false;
		for (String[] post : posts_) {
			if (post[BOARD].compareTo(board) != 0)
				continue;
			isHeld = true;
			boolean isMatched = columns.length == 0;
			for (int column : columns)
				isMatched |= post[column].contains(word);
			if (isMatched)
				found.add(post);
		}
		if (!isHeld)
			return NO_TABLE;

		int pages = Math.max(1, (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		StringBuilder html = new StringBuilder("<html><head><title>목록</title></head><body>");
		html.append("<table class=\"boardList04\"><caption>총 <strong>").append(found.size())
				.append("</strong>건 [페이지 : ").append(page).append(" / ").append(pages).append("]</caption>")
				.append("<tr><th>번호</th><th>제품명</th><th>업체명</th><th>제목</th><th>등록일</th><th>첨부</th></tr>");
		for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
			String[] post = found.get(i);
			String link = ezdrug ? "href=\"#\" onclick=\"Detail('" + post[SEQ] + "')\""
					: "href=\"/index.kfda?seq=" + post[SEQ] + "&amp;mid=" + board + "&amp;cmd=v\"";
			html.append(post[NOTICE].isEmpty() ? "<tr><td class=\"num\">" + (found.size() - i)
					: "<tr><td class=\"notice num\"><img src=\"/images/notice.gif\" alt=\"공지\">");
			html.append("</td><td>").append(post[PRODUCT]).append("</td><td>").append(post[COMPANY])
					.append("</td><td class=\"title\"><a ").append(link).append(">").append(post[TITLE])
					.append("</a></td><td>").append(post[DATE]).append("</td><td class=\"file\">")
					.append(post[FILE].isEmpty() ? "" : "<img src=\"/images/file.gif\" alt=\"첨부파일\">")
					.append("</td></tr>");
		}
		return html.append("</table></body></html>").toString();
	}

	// 내용의 \n\n 은 문단, \n 은 문단 안의 줄바꿈
	private static String detail(String board, String seq, boolean ezdrug) {
		for (String[] post : posts_) {
			if (post[BOARD].compareTo(board) != 0 || post[SEQ].compareTo(seq) != 0)
				continue;
			String rows = row("제목", post[TITLE]) + (ezdrug ? "" : row("제 품 명", post[PRODUCT])
					+ row("업 체 명", post[COMPANY])) + row("등록일", post[DATE]);
			rows += "<tr><td colspan=\"2\" class=\"boardViewContent\"><p>"
					+ post[CONTENT].replace("\\n\\n", "</p><p>").replace("\\n", "<br>") + "</p></td></tr>";
			if (!post[FILE].isEmpty()) // 첨부파일 링크는 * 로 나뉘고 5번이 사이트 안의 경로, 6번이 크기
				rows += "<tr class=\"last addFile\"><th>첨부파일</th><td><a href=\"javascript:download('*" + board
						+ "*" + seq + "*1*0*/files/" + board + "/" + seq + "*" + post[SIZE] + "*')\">" + post[FILE]
						+ "</a></td></tr>";
			String html = "<html><head><title>상세</title></head><body><table class=\"boardView04\">" + rows
					+ "</table>";
			if (ezdrug)
				html += "<table class=\"boardList04\"><tr><th>제 품 명</th><th>업 체 명</th></tr><tr><td>"
						+ post[PRODUCT] + "</td><td>" + post[COMPANY] + "</td></tr></table>";
			return html + "</body></html>";
		}
		return NO_TABLE;
	}

	private static String row(String header, String value) {
		return "<tr><th>" + header + "</th><td>" + value + "</td></tr>";
	}

	private static List<String[]> load() {
		List<String[]> posts = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(KfdaSite.class.getResourceAsStream("posts.tsv"), UTF_8))) {
			reader.readLine(); // 머리글 줄
			for (String line = reader.readLine(); line != null; line = reader.readLine())
				if (!line.isEmpty())
					posts.add(line.split("\t", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return posts;
	}
}
