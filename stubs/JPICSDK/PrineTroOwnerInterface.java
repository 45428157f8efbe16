// 대역: 호스트 프로그램 SDK의 owner 인터페이스. 호스트가 setOwner 로 넘겨 주고 결과를 받는다.
package JPICSDK;

import org.w3c.dom.Document;

public interface PrineTroOwnerInterface {
	// 결과가 없으면 document 는 null
	void onResponse(String uri, Document document);
}
