package library.main;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Henkan, as the search screen loads it by name: the search types and the tag embedding. */
public class HenkanTest {

	@Test
	public void searchTypesAreTriplesOfCodeButtonAndLabel() {
		ArrayList<String> m = new Henkan().getSuchMode();
		assertEquals(18, m.size());
		ArrayList<String> codes = new ArrayList<String>();
		for (int i = 0; i < m.size(); i += 3) {
			codes.add(m.get(i));
			// the screen strips U+3000 from the button text to name the mode ("部分" -> "部分検索")
			assertTrue(m.get(i + 1), m.get(i + 1).matches(".\u3000."));
			assertTrue(m.get(i + 2).startsWith(m.get(i + 1).replace("\u3000", "")) && m.get(i + 2).endsWith("検索"));
		}
		assertEquals(Arrays.asList(Henkan.ST_FORARD, Henkan.ST_BACKWORD, Henkan.ST_LITERAL,
				Henkan.ST_ALL_EXAMPLE_MIDASHI, Henkan.ST_PART, Henkan.ST_ALL), codes);
	}

	@Test
	public void htmlTagUmekomiKeepsTheText() {
		assertEquals("愛、恋", new Henkan().htmlTagUmekomi("愛、恋", "、", "<b>", "</b>"));
	}
}
