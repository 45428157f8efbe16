// 대역: 드라이버를 불러 쓰는 호스트 프로그램 SDK의 드라이버 인터페이스(호스트는 여기서 구할 수 없음).
package JPICSDK;

public interface PrineTroInterface {
	void setOwner(PrineTroOwnerInterface owner);

	PrineTroOwnerInterface getOwner();

	// 요청을 받아들이면 true, 작업 스레드가 결과를 owner 에게 넘긴다
	boolean request(String uri);
}
