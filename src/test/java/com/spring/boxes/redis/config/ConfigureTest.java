/*
 * Checks that the Configure bean and ConfigureTemplate read back the values ConfigureTemplate
 * writes, against the Redis of ExampleApplication's context. The first test stores a string,
 * objects and JSON lists, then reads them through the typed getters and the generic getValue
 * overloads. The second stores blank values and checks that every reader gives null or an empty
 * list rather than failing.
 */
package com.spring.boxes.redis.config;

import com.spring.boxes.dollar.support.AppVersion;
import com.spring.boxes.dollar.support.widget.RichText;
import com.spring.boxes.dollar.term.ItemView;
import com.spring.boxes.redis.example.ExampleApplication;
import com.spring.boxes.redis.template.ConfigureTemplate;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SpringBootTest(classes = ExampleApplication.class)
class ConfigureTest {

    /**
     * A fixed app id that the other tests leave alone; each run overwrites these keys before
     * reading them.
     */
    private static final long APP_ID = 4242L;

    @Autowired
    private ConfigureTemplate configureTemplate;

    @Autowired
    private Configure configure;

    /**
     * Reduces items to their ids so that lists can be compared without comparing every field.
     */
    private static List<Long> ids(List<ItemView> items) {
        return items.stream().map(ItemView::getId).toList();
    }

    @Test
    @SuppressWarnings("unchecked")
    void readsWhatConfigureTemplateWrites() {
        configureTemplate.setStringValue(APP_ID, "greeting", "  hello  ");
        // The padded string comes back as "hello", so the read path trims what was stored.
        assertEquals("hello", configure.getValue(APP_ID, "greeting"));

        RichText policy = new RichText();
        policy.setTitle("Privacy");
        configureTemplate.setValue(APP_ID, "privacyPolicy", policy);
        // JSON stored as a raw string; its unknown "extra" field must not make the read fail.
        configureTemplate.setStringValue(APP_ID, "userAgreement", "{\"title\":\"Terms\",\"extra\":1}");
        // Each reader compares equal to the stored RichText through the equals that Lombok
        // generates.
        assertEquals(policy, configure.getPrivacyPolicy(APP_ID));
        assertEquals(policy, configure.getValue(APP_ID, "privacyPolicy", RichText.class));
        assertEquals(policy, configureTemplate.getValue(APP_ID, "privacyPolicy", RichText.class));
        assertEquals("Terms", configure.getUserAgreement(APP_ID).getTitle());

        AppVersion version = new AppVersion();
        version.setVersion("2.1");
        version.setForce(true);
        configureTemplate.setValue(APP_ID, "appVersion:ios", version);
        // Written under "ios" and read with "IOS", so the terminal name is lowercased before the
        // key is built.
        assertEquals(version, configure.getAppVersion(APP_ID, "IOS"));

        // One JSON array feeds three keys, so the three list getters can be checked against the
        // same ids, 1 and 2.
        String items = "[{\"id\":1,\"title\":\"News\"},{\"id\":2,\"title\":\"Games\"}]";
        configureTemplate.setStringValue(APP_ID, "squareClassList", items);
        configureTemplate.setStringValue(APP_ID, "griddleList:home", items);
        configureTemplate.setStringValue(APP_ID, "bannerList:home", items);
        assertEquals(List.of(1L, 2L), ids(configure.getSquareTypeList(APP_ID)));
        // "Home" and "HOME" both find the key written as "home".
        assertEquals(List.of(1L, 2L), ids(configure.getGriddleList(APP_ID, "Home")));
        assertEquals(List.of(1L, 2L), ids(configure.getBannerList(APP_ID, "HOME")));
        // The double cast turns the raw List class into a Class<List<ItemView>>, so this overload
        // can return a typed list.
        List<ItemView> typed = configure.getValue(APP_ID, "squareClassList",
                (Class<List<ItemView>>) (Class<?>) List.class, ItemView.class);
        assertEquals("Games", typed.get(1).getTitle());
    }

    @Test
    void blankOrMissingValuesGiveNullOrAnEmptyList() {
        // A second app id keeps the blank values apart from the keys the first test writes.
        long appId = APP_ID + 1;
        // Whitespace-only values test the blank case; other keys are never written and test the
        // missing case.
        configureTemplate.setStringValue(appId, "privacyPolicy", "  ");
        configureTemplate.setStringValue(appId, "squareClassList", "  ");

        assertNull(configure.getValue(appId, "privacyPolicy", RichText.class));
        assertNull(configureTemplate.getValue(appId, "privacyPolicy", RichText.class));
        assertNull(configure.getPrivacyPolicy(appId));
        assertNull(configure.getUserAgreement(appId));
        assertNull(configure.getAppVersion(appId, "android"));
        // List getters give an empty list, not null, for both blank and missing keys.
        assertEquals(List.of(), configure.getSquareTypeList(appId));
        assertEquals(List.of(), configure.getGriddleList(appId, "none"));
        assertEquals(List.of(), configure.getBannerList(appId, "none"));
    }
}
