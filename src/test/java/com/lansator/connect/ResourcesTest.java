package com.lansator.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void stringsResolveThroughTheFirstCommitsIds() {
		assertEquals("Lansator Connect", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	@Test
	public void everyCompiledResourceSitsAtItsIdInRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class)
				continue;
			for (Field f : type.getFields()) {
				// 0 for a name in R.java that no resource defines
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.lansator.connect");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 300);
	}
}
