// Stand-in for GSYVideoPlayer (model.VideoOptionModel), which the package registry does not serve.
// A player option (category, name, value); the VideoView-based stand-in only keeps it.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    private final int category;
    private final String name;
    private final Object value;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
