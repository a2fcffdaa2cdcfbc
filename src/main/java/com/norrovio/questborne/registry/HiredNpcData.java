/*
 * Carries the per-stack state of a hired NPC item: template type, display name, gender, skin
 * variant index, an optional owner UUID and optional behaviour settings. The two codecs describe
 * the same six fields, CODEC for saved data and STREAM_CODEC for network sync, so a field added to
 * the record must be added to both, in the same order as the constructor. Settings are set through
 * withSettings, which returns a new record rather than changing this one.
 */
package com.norrovio.questborne.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Persistent data attached to a hired_npc item via DataComponent.
 * Stores the NPC template, custom name, gender, skin variant, owner, and settings.
 */
public record HiredNpcData(String npcType, String npcName, String gender, int skinVariant,
                           Optional<UUID> owner, Optional<Settings> settings) {

    /**
     * Nested group saved under the "settings" key; all three of its fields are required once the
     * group is present.
     */
    public record Settings(int wanderRadius, boolean showName, boolean allowOthers) {
        public static final Codec<Settings> CODEC = RecordCodecBuilder.create(inst -> inst.group(
                Codec.INT.fieldOf("wander_radius").forGetter(Settings::wanderRadius),
                Codec.BOOL.fieldOf("show_name").forGetter(Settings::showName),
                Codec.BOOL.fieldOf("allow_others").forGetter(Settings::allowOthers)
        ).apply(inst, Settings::new));

        public static final StreamCodec<ByteBuf, Settings> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Settings::wanderRadius,
                ByteBufCodecs.BOOL, Settings::showName,
                ByteBufCodecs.BOOL, Settings::allowOthers,
                Settings::new
        );
    }

    // Constructor without settings
    public HiredNpcData(String npcType, String npcName, String gender, int skinVariant, Optional<UUID> owner) {
        // Leaves settings empty, so the saved form has no "settings" key until withSettings is
        // called.
        this(npcType, npcName, gender, skinVariant, owner, Optional.empty());
    }

    public HiredNpcData withSettings(int wanderRadius, boolean showName, boolean allowOthers) {
        return new HiredNpcData(npcType, npcName, gender, skinVariant, owner, Optional.of(new Settings(wanderRadius, showName, allowOthers)));
    }

    /**
     * Owner and settings use optionalFieldOf, so data lacking either key decodes to
     * Optional.empty() instead of failing.
     */
    public static final Codec<HiredNpcData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("npc_type").forGetter(HiredNpcData::npcType),
            Codec.STRING.fieldOf("npc_name").forGetter(HiredNpcData::npcName),
            Codec.STRING.fieldOf("gender").forGetter(HiredNpcData::gender),
            Codec.INT.fieldOf("skin_variant").forGetter(HiredNpcData::skinVariant),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(HiredNpcData::owner),
            Settings.CODEC.optionalFieldOf("settings").forGetter(HiredNpcData::settings)
    ).apply(inst, HiredNpcData::new));

    public static final StreamCodec<ByteBuf, HiredNpcData> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, HiredNpcData::npcType,
            ByteBufCodecs.STRING_UTF8, HiredNpcData::npcName,
            ByteBufCodecs.STRING_UTF8, HiredNpcData::gender,
            ByteBufCodecs.VAR_INT, HiredNpcData::skinVariant,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), HiredNpcData::owner,
            ByteBufCodecs.optional(Settings.STREAM_CODEC), HiredNpcData::settings,
            HiredNpcData::new
    );

    /**
     * Any value other than exactly "female", including null or "Female", maps to "male".
     */
    public String normalisedGender() {
        return "female".equals(gender) ? "female" : "male";
    }
}
