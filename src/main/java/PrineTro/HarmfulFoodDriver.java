/*
 * Turns a slash-separated query path into a request against remote product-safety board pages,
 * scrapes the returned HTML into a new XML document and hands that document to the owner. request
 * stores the path in uri_ and starts a worker thread that runs run, so one driver serves one
 * request at a time. run parses the path into a board number, search key, search word and page
 * parameter. It then builds either a list URL handled by getListInfo or a detail URL handled by
 * getDetailInfo. Both fetch the page, parse it with Tidy and walk tables by CSS class, using
 * mergeChildText and createTextElement to copy cell text into the result. Every failure ends in
 * owner_.onResponse(uri_, null).
 */
package PrineTro;

import JPICSDK.PrineTroInterface;
import JPICSDK.PrineTroOwnerInterface;
import JPICSDK.JpicXmlDocMaker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;

public class HarmfulFoodDriver implements PrineTroInterface, Runnable {

	/**
	 * Worker thread for the current request; while it is alive, request refuses new work.
	 */
	private Thread thread_;
	private JpicXmlDocMaker jpicXmlDocMaker_;
	/**
	 * Receives every result through onResponse; request does nothing until this is set.
	 */
	private PrineTroOwnerInterface owner_;
	/**
	 * Path of the request being served; run reads it, and every onResponse call echoes it back so
	 * the owner can match the result to its request.
	 */
	private String uri_;

	@Override
	public void setOwner(PrineTroOwnerInterface owner) {
		owner_ = owner;

	}

	@Override
	public PrineTroOwnerInterface getOwner() {
		return owner_;
	}

	/**
	 * Returns false without side effects when no owner is set or a request is still running.
	 * Otherwise the result arrives later on the worker thread, not through the return value.
	 */
	@Override
	public boolean request(String uri) {
		if (null == owner_)
			return false;
		// A finished thread is replaced, so the driver can be reused once the previous request is
		// done.
		if (null != thread_ && thread_.isAlive())// driver is busy
			return false;
		uri_ = uri;
		thread_ = new Thread(this);
		thread_.start();
		return true;

	}

	/**
	 * Runs on the worker thread. It maps path segments to query parameters, builds the root
	 * element 위해식품정보, fills it through one of the two scrapers and always ends with exactly one
	 * onResponse call.
	 */
	public void run() {

		// Segment 0 is never examined, so a leading slash is harmless: "/식품/검사부적합/모두보기" splits
		// into ["", "식품", "검사부적합", "모두보기"].
		String[] arguments = uri_.split("/");// 요청 받은 URI정보를 얻음
		// Indexes 1 to 3 (category, sub-board, filter) are read unconditionally below, so shorter
		// paths are rejected here.
		if (arguments.length < 4) { // 필요한 최소한의 URI형식을 준수하지 않았을 경우 에러 전송
			owner_.onResponse(uri_, null);
			return;
		}

		String strUrl = "http://kfda.go.kr/index.kfda?mid="; //위해식품 정보 크롤링 대상 페이지
		String boardNo = ""; //페이지 정보
		String searchKey = "";// 검색 key - > 업체명, 제품명 등
		String searchWord = ""; //검색어 정보
		String pageNo = "&pageNo="; //페이지 번호 정보
		// Index of the page number segment, which must directly follow a literal "pageNo" segment.
		int nPageNoIndex = 0; // pageNo 데이터 URI 파싱하기 위한 값
		
		// URI를 파싱한다.
		// 모두보기/자체검색 분리
		if (arguments[3].compareTo("모두보기") == 0) {
			// The list-everything form carries no search word, so "pageNo" can appear at index 4
			// with the number at 5.
			nPageNoIndex = 5;
		} else {
			if (arguments.length < 5) { // 검색어가 없으면 에러 전송
				owner_.onResponse(uri_, null);
				return;
			}
			// With a filter, index 4 is the search word and the optional page pair moves to
			// indexes 5 and 6.
			searchWord = "&searchword="
					+ URLEncoder.encode(arguments[4], StandardCharsets.UTF_8); // 검색어 정보 추출 
			nPageNoIndex = 6;
		}

		// pageNo 있으면 추가
		if (arguments.length == nPageNoIndex + 1
				&& arguments[nPageNoIndex - 1].compareTo("pageNo") == 0) {
			// Only an exact trailing pair is taken: with 모두보기, ["", 식품, 검사부적합, 모두보기, pageNo, 3]
			// gives "&pageNo=3". Any other shape leaves "&pageNo=" with an empty value.
			pageNo += URLEncoder.encode(arguments[nPageNoIndex],
					StandardCharsets.UTF_8); // 페이지 번호 정보 추출
		}

		// 정보 분류에 따라 파싱
		if (arguments[1].compareTo("식품") == 0) {

			// Each category and sub-board pair selects a board number for the mid parameter. The
			// filter segment picks the site's own searchkey name, and a filter matching neither
			// 제품명 nor 업체명 (such as 모두보기) leaves searchKey empty.
			if (arguments[2].compareTo("검사부적합") == 0) {

				boardNo = "76";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("행정처분") == 0) {

				boardNo = "79";

				if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("회수판매중지") == 0) {

				boardNo = "78";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=recall_product";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=recall_manager";
				}

			} else if (arguments[2].compareTo("외국위해식품") == 0) {

				boardNo = "80";
				// Foreign-notice boards search titles and contents whatever filter segment was
				// given.
				searchKey = "&searchkey=title:contents";

			} else {// 지원하지 않는 분류
				owner_.onResponse(uri_, null);
				return;
			}

		} else if (arguments[1].compareTo("의약품의약외품") == 0) {

			if (arguments[2].compareTo("행정처분") == 0) {

				boardNo = "84";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("회수판매중지") == 0) {

				boardNo = "85";

				// Board 85 is served by a different endpoint that expects the search word under
				// "keyword", so an existing searchword parameter is rebuilt from index 4.
				if (searchWord.length() > 0) {
					searchWord = "&keyword=" + URLEncoder.encode(arguments[4], StandardCharsets.UTF_8);
				}
				if (arguments[3].compareTo("제품명") == 0) {
					// This endpoint selects the search field by a numeric gubun value rather than
					// a searchkey name.
					searchKey = "&gubun=1";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&gubun=2";
				}

			} else if (arguments[2].compareTo("안전성서한") == 0) {

				boardNo = "394";
				searchKey = "&searchkey=title:contents";

			} else if (arguments[2].compareTo("외국위해의약품") == 0) {

				boardNo = "395";
				searchKey = "&searchkey=title:contents";

			} else {// 지원하지 않는 분류
				owner_.onResponse(uri_, null);
				return;
			}

		} else if (arguments[1].compareTo("의료기기") == 0) {

			if (arguments[2].compareTo("행정처분") == 0) {

				boardNo = "87";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("회수판매중지") == 0) {

				boardNo = "88";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("안전성서한") == 0) {

				boardNo = "396";
				searchKey = "&searchkey=title:contents";

			} else if (arguments[2].compareTo("외국위해의료기기") == 0) {

				boardNo = "397";
				searchKey = "&searchkey=title:contents";

			} else {// 지원하지 않는 분류
				owner_.onResponse(uri_, null);
				return;
			}

		} else if (arguments[1].compareTo("화장품") == 0) {

			if (arguments[2].compareTo("행정처분") == 0) {

				boardNo = "392";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("회수판매중지") == 0) {

				boardNo = "391";

				if (arguments[3].compareTo("제품명") == 0) {
					searchKey = "&searchkey=product_nm";
				} else if (arguments[3].compareTo("업체명") == 0) {
					searchKey = "&searchkey=upso_nm";
				}

			} else if (arguments[2].compareTo("외국위해화장품") == 0) {

				boardNo = "393";
				searchKey = "&searchkey=title:contents";

			} else {// 지원하지 않는 분류
				owner_.onResponse(uri_, null);
				return;
			}

		} else {// 지원하지 않는 분류
			owner_.onResponse(uri_, null);
			return;
		}

		// The result is built as a fresh, empty DOM; the HTML page is parsed separately into its
		// own DOM.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		Document resultDocument = documentBuilder.newDocument();// 결과 데이터를 담을 XML 문서
		Element rootElement = resultDocument.createElement("위해식품정보");
		resultDocument.appendChild(rootElement);
		rootElement.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance"); // 네임스페이스 설정
		rootElement.setAttribute("xsi:noNamespaceSchemaLocation",
				"HarmfulFoodDriverDocument.xsd"); // 스키마 파일 연결

		// 상세보기인 경우(객체정보를 기반으로 uri 생성) : /위해식품/{분류}/seq/{콘텐츠아이디}
		if (arguments.length == 6 && arguments[4].compareTo("seq") == 0) {

			// A six-segment path whose index 4 is "seq" is a detail request, and index 5 is the
			// content id.
			Element detailElement = resultDocument.createElement("상세정보");
			rootElement.appendChild(detailElement);

			// Board 85 detail pages come from the other endpoint and are addressed by item
			// sequence, with no board number.
			if (boardNo.compareTo("85") == 0) { // 예외처리:85의 경우 ITEM_SEQ값으로 조회
				strUrl = "http://ezdrug.kfda.go.kr/kfda2?cmd=CCHAA01L5&targetItemSeq="
						+ URLEncoder.encode(arguments[5], StandardCharsets.UTF_8);
			} else {
				// For example, board 76 with id 123 gives the base URL followed by
				// "76&seq=123&cmd=v".
				strUrl = strUrl + boardNo + "&seq="
						+ URLEncoder.encode(arguments[5], StandardCharsets.UTF_8) + "&cmd=v";
			}

			resultDocument = getDetailInfo(resultDocument, detailElement,// 조회 결과에
																			// 따른 데이터
					strUrl);

		} else {// 리스트보기인 경우(객체정보를 기반으로 url 생성) :
				// /위해식품/{분류}/{검색필터}/{검색어}/[/ pageNo /{nPage}]
			Element listElement = resultDocument.createElement("검색결과");
			rootElement.appendChild(listElement);

			if (boardNo.compareTo("85") == 0) { // 예외처리:85의 경우 파라미터 다름
				strUrl = "http://ezdrug.kfda.go.kr/kfda2?cmd=CCHAA01L4"
						+ searchKey + searchWord + pageNo;
			} else {
				// For example, board 76 filtered by product name for word w on page 2 appends
				// "76&searchkey=product_nm&searchword=w&pageNo=2".
				strUrl = strUrl + boardNo + searchKey + searchWord + pageNo;
			}

			resultDocument = getListInfo(resultDocument, listElement, strUrl);
		}

		// A scraper failure returns null, which replaces resultDocument, so the owner receives
		// null rather than a partly filled document.
		owner_.onResponse(uri_, resultDocument);

	}

	// 조회 url(리스트 보기)에 대해서 데이터를 가져오는 함수
	private Document getListInfo(Document resultDocument, Element listElement,
			String strUrl) {

		// Fills listElement with the total count, page attributes and one 검색된항목 element per data
		// row of the first table of class boardList04. Returns null if that table is missing, the
		// header row is empty or any exception occurs.
		try {
			URL url = new URL(strUrl); 

			URLConnection connection = url.openConnection();
			connection.connect();
			Tidy tidy = new Tidy();
			// Tidy is told the page bytes are EUC-KR so Korean text in cells decodes correctly.
			tidy.setInputEncoding("euc-kr");

			Document doc = tidy.parseDOM(connection.getInputStream(), null);// HtmlParser

			System.out.println(doc.getFirstChild().getNodeName());
			NodeList tableList = doc.getElementsByTagName("table");// 모든 테이블 태그
			Element tableTagElement = null;

			// boardList04 타입의 테이블 찾기
			boolean isFound = false;
			// Only the first table with the exact class boardList04 is used.
			for (int i = 0; i < tableList.getLength(); i++) {
				if (((Element) tableList.item(i)).getAttribute("class")
						.compareTo("boardList04") == 0) {// boardList04 테이블
															// 찾기
					tableTagElement = (Element) tableList.item(i);
					isFound = true;
					break;
				}
			}

			if (!isFound) {

				return null;
			}

			// The first strong element inside the table holds the total number of posts as text.
			Node strongTagNode = tableTagElement
					.getElementsByTagName("strong").item(0);// <strong>태그 찾기
			String strTotalCount = strongTagNode.getFirstChild().getNodeValue();// <strong>태그
																				// 텍스트
																				// 가져오기(총
																				// 글의
																				// 수
																				// get)
			listElement.setAttribute("총건수", strTotalCount);
			System.out.println("총건수 : " + strTotalCount);
			Node captionTagNode = tableTagElement.getFirstChild(); // <caption>
																	// 태그 찾기

			String strPageInfo = captionTagNode.getLastChild().getNodeValue();
			// The caption's last text node holds the page numbers after a colon: ": 2 / 15]"
			// splits into " 2 " and " 15]", giving 현재페이지 2 and 전체페이지 15 once the ']' is blanked
			// and both are trimmed.
			int colonIndex = strPageInfo.indexOf(':');
			if (colonIndex != -1) {
				strPageInfo = strPageInfo.substring(colonIndex + 1);
				String[] strPageArray = strPageInfo.split("/");// 슬러쉬를 기준으로 값 나누기
				if (strPageArray.length == 2) {
					String strCurrentPage = strPageArray[0].trim();
					String strWholePage = strPageArray[1].replace(']', ' ')
							.trim();
					listElement.setAttribute("현재페이지", strCurrentPage);// XML에 담기
					listElement.setAttribute("전체페이지", strWholePage);
					System.out.println("현재 페이지 : " + strCurrentPage + " 전체 페이지 : "
							+ strWholePage);
				}
			}

			// A non-numeric count throws NumberFormatException, which the catch below turns into a
			// null result.
			int nTotal = Integer.parseInt(strTotalCount);
			if (nTotal < 1)
				return resultDocument;// 리스트가 비어있으면 탐색 종료

			// <tr> : 0번은 글 정보, 1번부터 계속 글에 대한 정보임
			NodeList trTagList = tableTagElement
					.getElementsByTagName("tr");
			// The first tr is the header row, and its child cells become the element names used
			// for every data row.
			NodeList thTagList = trTagList.item(0).getChildNodes();// 0번째에는
																	// 소항목
																	// 가져옴(ex 번호
																	// 담당과 ...)
			if (thTagList.getLength() < 1) {
				return null;// 리스트가 비어있으면 에러 전송
			}

			String[] attrList = new String[thTagList.getLength()];// 배열에 글정보
																	// 담기 위해
																	// 크기 설정
			for (int i = 0; i < attrList.length; i++) {

				// A header cell's text may be wrapped in one more tag, so one extra level is
				// descended when present.
				Node tempNode = thTagList.item(i).getFirstChild();
				if (tempNode.hasChildNodes()) {
					tempNode = tempNode.getFirstChild();
				}

				attrList[i] = tempNode.getNodeValue();
				System.out.print(attrList[i] + "\t");
			}
			System.out.println("");

			int nTrTagCount = trTagList.getLength();
			// Rows from index 1 are posts. Column j of each row is paired with header j, so a row
			// with fewer cells than the header row throws and the whole result becomes null.
			for (int i = 1; i < nTrTagCount; i++) {// 1이상은 글제목 정보
				Element itemElement = resultDocument.createElement("검색된항목");
				listElement.appendChild(itemElement);
				NodeList tdTagList = trTagList.item(i).getChildNodes();

				for (int j = 0; j < attrList.length; j++) {
					// The cell's first child decides how it is read: notice icon, attachment icon,
					// link or plain text.
					Node leafNode = tdTagList.item(j).getFirstChild();
					// A notice row shows an image in its number cell, and the image's alt text is
					// stored instead of a number.
					if (((Element) tdTagList.item(j)).getAttribute("class")
							.compareTo("notice num") == 0
							&& leafNode != null
							&& leafNode.getNodeName().compareTo("img") == 0) {// 공지가
																				// 있는
																				// 경우
						String strNotice = ((Element) leafNode)
								.getAttribute("alt");
						itemElement.appendChild(createTextElement(
								resultDocument, attrList[j], strNotice));
						System.out.print(strNotice + "\t");
					} else if (((Element) tdTagList.item(j)).getAttribute(
							"class").endsWith("file")) {// 첨부파일 칸인 경우
						
						//파일 첨부시
						if (leafNode != null
								&& leafNode.getNodeName().compareTo("img") == 0) {
							String attachedContent = ((Element) leafNode)
									.getAttribute("alt");
							itemElement.appendChild(createTextElement(
									resultDocument, attrList[j],
									attachedContent));
							System.out.print(attachedContent + "\t");
						} else 
						//파일이 없는 경우
						{
							String strValue = "첨부없음";
							itemElement.appendChild(createTextElement(
									resultDocument, attrList[j], strValue));
							System.out.print(strValue + "\t");
						}
					} else {// 그 외의 경우
						// When the first child is an element, a link is searched for the post id,
						// which becomes the item's seq attribute for later detail requests.
						if (leafNode != null && leafNode.getNodeType() != Node.TEXT_NODE) {
							String tagName = leafNode.getNodeName();
							if (tagName.compareTo("a") == 0) {
								String strDetail = ((Element) leafNode)
										.getAttribute("onclick");
								String[] strArray = null;
								if (strDetail.startsWith("Detail")) {// 상세보기
																		// 함수
																		// 호출일
																		// 경우
																		// 작은따옴표를
																		// 기준으로
																		// 분리
									strArray = strDetail.split("'");
									// An onclick such as "Detail('123')" splits on quotes into
									// three parts, and the middle one is the id.
									if (strArray.length == 3) {
										String seqNum = strArray[1];
										itemElement
												.setAttribute("seq", seqNum);
										System.out.print("(seq:" + seqNum
												+ ") ");
									}
								} else {
									strDetail = ((Element) leafNode)
											.getAttribute("href");
									// Otherwise the id is read from the href: "a=1&seq=456&cmd=v"
									// yields the part "seq=456", and the text after "seq=" is
									// "456".
									strArray = strDetail.split("&");
									for (String strTemp : strArray) {
										int index = strTemp.lastIndexOf("seq=");
										if (index != -1) {
											String seqNum = strTemp
													.substring(index + 4);
											itemElement
													.setAttribute("seq", seqNum);
											System.out.print("(seq:" + seqNum
													+ ") ");
											break;
										}
									}
								}
								// After reading the id, the link's own first child supplies the
								// cell text.
								leafNode = leafNode.getFirstChild();
							}
						}

						// An empty cell has no first child and is stored as an empty string.
						String strValue = null == leafNode ? "" : leafNode.getNodeValue(); // 셀 텍스트(빈 칸은 "")
						itemElement.appendChild(createTextElement(
								resultDocument, attrList[j], strValue));// XML에
																		// 담기
						System.out.print(strValue + "\t");
					}
				}
				System.out.println("");
			}

		} catch (MalformedURLException e) {
			// Each failure is printed and mapped to null, so run reports the request as failed.
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return resultDocument;

	}

	// 조회 url(상세 보기)에 대해서 데이터를 가져오는 함수
	private Document getDetailInfo(Document resultDocument, Element detailElement, String strUrl) {

		// Fills detailElement from the first boardView04 table, plus an optional boardList04 table
		// and the attachment row on the same page. Returns null if the view table is missing, if a
		// list table has an empty header row or if any exception occurs.
		try {
			URL url = new URL(strUrl);

			URLConnection connection = url.openConnection();
			connection.connect();
			Tidy tidy = new Tidy();
			tidy.setInputEncoding("euc-kr");

			Document doc = tidy.parseDOM(connection.getInputStream(), null);// HtmlParser

			NodeList tableList = doc.getElementsByTagName("table");// 모든 테이블 태그
			Element tableTagElement = null;

			boolean isFound = false;
			// The view table is required; the list table searched for later is optional.
			for (int i = 0; i < tableList.getLength(); i++) {
				if (((Element) tableList.item(i)).getAttribute("class")
						.compareTo("boardView04") == 0) {
					tableTagElement = (Element) tableList.item(i);
					isFound = true;
					break;
				}
			}

			if (!isFound) {
				return null;
			}

			// 테이블 안의 세부 데이터에 대한 Iteration
			// <th>중 일반 정보와 상세 내용 정보만 추출
			NodeList thTagList = tableTagElement
					.getElementsByTagName("th");
			NodeList tdTagList = tableTagElement
					.getElementsByTagName("td");

			NodeList trTagList = tableTagElement
					.getElementsByTagName("tr");

			// Header i is paired with the i-th td in the whole view table. Whitespace is stripped
			// from headers because they become XML element names, and empty contents are not
			// stored.
			int nCount = thTagList.getLength();
			for (int i = 0; i < nCount; i++) {
				String header = mergeChildText(thTagList.item(i), false)
						.replaceAll("\\s", "");
				// Any header containing 제조번호 is stored under the single name 제조번호제조일자, so variant
				// spellings on the page map to one element.
				if (header.contains("제조번호"))
					header = "제조번호제조일자";// 오타 처리
				if (header.compareTo("첨부파일") != 0) {// 첨부파일에 대한 데이터는 아래에서 따로 처리
					String content = mergeChildText(tdTagList.item(i), true)
							.trim();
					if (content.length() > 0) {
						System.out.println(header + " : " + content);
						detailElement.appendChild(createTextElement(
								resultDocument, header, content));
					}
				}
			}
			
			//내용 처리
			for (int i = tdTagList.getLength() - 1; i >= 0; i--) {
				// The search runs backwards and stops at the first match, so only the last
				// boardViewContent cell is stored as 내용, with paragraph and line breaks kept.
				if (((Element) tdTagList.item(i)).getAttribute("class")
						.compareTo("boardViewContent") == 0) {
					String content = mergeChildText(tdTagList.item(i), true);
					detailElement.appendChild(createTextElement(
							resultDocument, "내용", content));
					System.out.println("내용" + " : " + content);
					break;
				}
			}

			// <td> 중 추출 가능한 상세 정보 데이터 가져오기
			isFound = false;
			// Some detail pages also carry a one-row list table; its header row names the fields
			// and only its second tr (index 1) is read.
			for (int i = 0; i < tableList.getLength(); i++) {
				if (((Element) tableList.item(i)).getAttribute("class")
						.compareTo("boardList04") == 0) {
					tableTagElement = (Element) tableList.item(i);
					isFound = true;
					break;
				}
			}

			if (isFound) {
				trTagList = tableTagElement
						.getElementsByTagName("tr");
				thTagList = trTagList.item(0).getChildNodes();
				if (thTagList.getLength() < 1) {
					return null;// 리스트가 비어있으면 에러 전송
				}

				String[] attrList = new String[thTagList.getLength()];
				for (int i = 0; i < attrList.length; i++) {
					attrList[i] = mergeChildText(thTagList.item(i), false).replaceAll("\\s", "");
					System.out.print(attrList[i] + "\t");
				}

				System.out.println("");

				tdTagList = trTagList.item(1)
						.getChildNodes();

				for (int i = 0; i < attrList.length; i++) {
					if (attrList[i].compareTo("첨부파일") != 0) { // 첨부파일에 대한
																// 데이터는 아래에서 따로 처리
						String content = mergeChildText(tdTagList.item(i), true);
						detailElement.appendChild(createTextElement(
								resultDocument, attrList[i], content));
						System.out.print(content + "\t");
					}
				}

				System.out.println("");
			}

			// 첨부파일에 대한 데이터 가져오기
			nCount = trTagList.getLength();
			// trTagList still holds the view table's rows unless a list table was found, in which
			// case the attachment row is searched among the list table's rows.
			Element fileElement = null;

			for (int i = nCount - 1; i >= 0; i--) {// 역방향으로 탐색(첨부파일 데이터가
													// 가장 아래에 있으므로)
				if (((Element) trTagList.item(i)).getAttribute("class")
						.compareTo("last addFile") == 0) {// 첨부파일에 대한 데이터 찾기
					fileElement = (Element) trTagList.item(i);
					break;
				}
			}

			if (null != fileElement) {
				NodeList aTagList = fileElement.getElementsByTagName("a");
				nCount = aTagList.getLength();
				for (int i = 0; i < nCount; i++) {
					String fileInfo = ((Element) aTagList.item(i))
							.getAttribute("href");
					// The href is '*'-separated; index 5 is a path appended to the host and index
					// 6 is the size. A link with fewer than 8 parts is skipped.
					String[] arrFileInfo = fileInfo.split("\\*");
					if (arrFileInfo.length < 8)
						continue;
					String fileName = mergeChildText(aTagList.item(i), false);
					// The file path from the href is appended to a fixed host to form the download
					// address stored in 주소.
					String fileAddress = "http://www.kfda.go.kr"
							+ arrFileInfo[5];
					String fileSize = arrFileInfo[6];
					Element tempElement = createTextElement(resultDocument,
							"첨부파일", fileName);
					tempElement.setAttribute("주소", fileAddress);
					tempElement.setAttribute("크기", fileSize);
					detailElement.appendChild(tempElement);
					System.out.println("첨부파일이름 : " + fileName);
					System.out.println("주소 : " + fileAddress);
					System.out.println("크기 : " + fileSize);
				}
			} else {
				System.out.println("첨부파일 없음");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return resultDocument;

	}

	/**
	 * Creates an element named elementName holding one text node. The name must be a valid XML
	 * name or createElement throws, which the callers turn into a null result.
	 */
	private Element createTextElement(Document creator, String elementName,
			String text) {
		Element elementNode = creator.createElement(elementName);
		elementNode.appendChild(creator.createTextNode(text));
		return elementNode;
	}

	/**
	 * Convenience overload that merges the text below a single node.
	 */
	private String mergeChildText(Node rootNode, boolean isUsingNewLine) {
		return mergeChildText(rootNode.getChildNodes(), isUsingNewLine);
	}

	/**
	 * Concatenates all text nodes under nodeList in document order, recursing into child elements.
	 * With isUsingNewLine, a non-empty p adds a blank line before its text and an empty br adds
	 * one newline; other childless nodes add nothing.
	 */
	private String mergeChildText(NodeList nodeList, boolean isUsingNewLine) {

		String mergedText = "";
		for (int i = 0; i < nodeList.getLength(); ++i) {
			Node node = nodeList.item(i);
			// Text nodes are appended as they are and have no children to visit.
			if (node.getNodeType() == Node.TEXT_NODE) { // 텍스트 타입이면, 읽은 후 다음으로
				mergedText += node.getNodeValue();
			} else if (node.hasChildNodes()) { // 텍스트 타입이 아닌데 하부 태그가 존재하면, 하부태그에
												// 대해서
				if (isUsingNewLine && node.getNodeName().compareTo("p") == 0)
					mergedText += "\n\n";
				mergedText += mergeChildText(node.getChildNodes(),
						isUsingNewLine); // 재귀적으로 호출
			} else { // 텍스트 타입이 아닌데 하부 태그도 없이 줄 바꿈 태그인 경우 고려
				// For example, "<p>a<br/>b</p>" merges to "\n\na\nb" with newlines and to "ab"
				// without.
				if (isUsingNewLine && node.getNodeName().compareTo("br") == 0)
					mergedText += "\n";
			}
		}

		return mergedText;
	}
}
