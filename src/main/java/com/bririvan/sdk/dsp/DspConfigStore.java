/*
 * Static shared holder for DSP options; it is null until something assigns it.
 */
package com.bririvan.sdk.dsp;

import com.bririvan.sdk.common.proto.UnionConfig;

import java.util.List;

/**
 * 服务端下发的各渠道配置.
 */
public class DspConfigStore {
    public static List<UnionConfig.UnionDspOption> dspOptions;
}
