package standin;

import standin.StandInServer.Reply;

import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN: the jacket server's footer definition and its images (sns/FooterResourceManager).
 * The definition is built for the app asking from the pages kept here; an image is a solid
 * square whose colour tells its state (released, pressed, highlight, opened).
 */
final class JacketEndpoints {
    static final String BASE = "/jacket/1.0.0/view/footer/";
    /** The jacket's pages on the four footer buttons, then those of the footer menu. */
    static final List<String> FOOTER_PAGES = Arrays.asList("/jacket/mypage/", "/jacket/circle/top?app_id=",
            "/jacket/mailSetting", "/jacket/1.0.0/view/jacket/redirectToSocial.html");
    static final List<String> MENU_PAGES = Arrays.asList("/jacket/friend/", "/jacket/message/",
            "/jacket/profile/", "/jacket/game/", "/jacket/help/", "/jacket/setting/");

    private JacketEndpoints() {
    }

    static String images(String name, String... states) {
        StringBuilder json = new StringBuilder();
        for (String state : states) {
            json.append(",\"").append(state).append("\":\"img.png?name=").append(name).append('_').append(state).append('"');
        }
        return json.toString();
    }

    static void register(StandInServer server) {
        server.add(BASE + "footer.json", (s, r) -> {
            String appId = r.param("app_id");
            StringBuilder json = new StringBuilder("{\"footer\":[");
            for (int i = 0; i < FOOTER_PAGES.size(); i++) {
                String page = FOOTER_PAGES.get(i);
                json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(page.endsWith("=") ? page + appId : page)
                        .append('"').append(images("footer" + (i + 1), "released", "pressed", "highlight")).append('}');
            }
            json.append("],\"menuButton\":{").append(images("menu", "released", "pressed", "highlight", "openedPressed").substring(1))
                    .append("},\"menu\":[");
            for (int i = 0; i < MENU_PAGES.size(); i++) {
                json.append(i == 0 ? "" : ",").append("{\"url\":\"").append(MENU_PAGES.get(i)).append('"')
                        .append(images("menu" + (i + 1), "released", "pressed")).append('}');
            }
            json.append("],\"footerBg\":\"img.png?name=footer_bg\",\"menuHeader\":\"img.png?name=menu_header\"")
                    .append(",\"menuTitle\":\"img.png?name=menu_title\"")
                    .append(",\"visibleUrls\":[\"http://g-ap.playhub.example/").append(appId).append("\"]}");
            return Reply.json(200, json.toString());
        });
        server.add(BASE + "img.png", (s, r) -> {
            String name = r.param("name");
            int rgb = name.endsWith("_pressed") ? 0x505050 : name.endsWith("_highlight") ? 0xE08020
                    : name.endsWith("_openedPressed") ? 0x2060C0 : name.endsWith("_released") ? 0xA0A0A0 : 0x303030;
            return Reply.png(8, rgb);
        });
    }
}
