/*
 * Stand-in for RongCloud IM 2.x io.rong.push.pushconfig.PushConfig, which no registry serves: which
 * phone-maker push channels the app asks for. Those services can't be had here, so
 * RongPushClient only logs them and delivers over its own channel.
 */
package io.rong.push.pushconfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushConfig {
    private final List<String> channels;

    private PushConfig(List<String> channels) {
        this.channels = Collections.unmodifiableList(new ArrayList<>(channels));
    }

    /** The names of the channels asked for. */
    public List<String> getEnabledChannels() {
        return channels;
    }

    public static class Builder {
        private final List<String> channels = new ArrayList<>();

        private Builder enable(boolean enable, String channel) {
            if (enable) {
                channels.add(channel);
            } else {
                channels.remove(channel);
            }
            return this;
        }

        public Builder enableHWPush(boolean enable) {
            return enable(enable, "huawei");
        }

        public Builder enableVivoPush(boolean enable) {
            return enable(enable, "vivo");
        }

        public Builder enableMiPush(String appId, String appKey) {
            return enable(appId != null && appKey != null, "xiaomi");
        }

        public PushConfig build() {
            return new PushConfig(channels);
        }
    }
}
