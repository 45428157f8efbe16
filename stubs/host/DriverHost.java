// 호스트 예제: 드라이버를 불러 쓰는 호스트 프로그램(여기서 구할 수 없음)의 몫을 하는 짧은 시작점.
// 사용법: java -cp 'target/classes:target/lib/*' host.DriverHost /식품/검사부적합/모두보기
package host;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import PrineTro.HarmfulFoodDriver;
import PrineTro.HarmfulFoodDriverInfo;

public class DriverHost {

	public static void main(String[] args) {
		System.out.println(new HarmfulFoodDriverInfo());
		HarmfulFoodDriver driver = new HarmfulFoodDriver();
		driver.setOwner((uri, document) -> {
			if (null == document) {
				System.out.println(uri + " : 결과 없음");
				return;
			}
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.transform(new DOMSource(document), new StreamResult(System.out));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		if (!driver.request(args[0]))
			System.out.println(args[0] + " : 요청이 거절됨");
	}
}
