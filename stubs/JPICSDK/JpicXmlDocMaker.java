// 대역: 호스트 프로그램 SDK의 XML 문서 도우미. 드라이버는 필드 타입으로만 쓰고 멤버는 부르지 않는다.
package JPICSDK;

public class JpicXmlDocMaker {
}
