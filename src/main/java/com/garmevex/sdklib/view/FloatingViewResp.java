/*
 * Reply for the floating menu: the BaseResp code and message plus FloatingData, whose list of
 * ButtonData entries each pairs an icon with a target address. The classes only hold what they are
 * given, with no null checks or copies, so an absent list reaches callers as null.
 */
package com.garmevex.sdklib.view;

import com.garmevex.sdklib.comm.bean.BaseResp;

import java.util.List;

/**
 * 悬浮菜单按钮的响应
 */
public class FloatingViewResp extends BaseResp {
    private FloatingData data;

    public FloatingViewResp(int code, String msg, FloatingData data) {
        super(code, msg);
        this.data = data;
    }

    public FloatingData getData() {
        return data;
    }

    public static class FloatingData {
        private List<ButtonData> buttons;

        public FloatingData(List<ButtonData> buttons) {
            this.buttons = buttons;
        }

        public List<ButtonData> getButtons() {
            return buttons;
        }

        public static class ButtonData {
            private String icon;
            private String url;

            public ButtonData(String icon, String url) {
                this.icon = icon;
                this.url = url;
            }

            public String getIcon() {
                return icon;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
