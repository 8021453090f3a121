/*
 * A plain data holder that Gson fills from one JSON object and that the program can read back or
 * change through getters and setters. Each private field is bound to a snake_case JSON key by
 * @SerializedName, and every field also carries @Expose. Integer-like settings and flags are held
 * as Long, price, vat and the two timestamps as String, keys whose value kind is left open as
 * Object, and the two arrays as List<Object>. No method checks or derives anything: each getter
 * returns its field and each setter overwrites it, so calls need no order and an instance holds no
 * state beyond its own fields.
 */
package com.braledor.sas4_manager.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson builds instances through the implicit no-argument constructor, so field initializers run
 * first and any key missing from the JSON leaves its field null.
 */
public class OneExtensionData {

    /**
     * Boxed Long, not long, so a missing or JSON-null "id" stays null; unboxing it, as in long x =
     * getId(), then throws NullPointerException.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * A flag held as Long rather than Boolean, so the JSON must carry a number such as 1 or 0; a
     * JSON true or false under this key makes Gson's Long reading fail.
     */
    @SerializedName("enabled")
    @Expose
    private Long enabled;
    /**
     * Kept as text: Gson reads a JSON number into a String field as its literal digits, so a price
     * of 12.50 arrives as "12.50" and any sum must parse it first, for example with new
     * BigDecimal(getPrice()).
     */
    @SerializedName("price")
    @Expose
    private String price;
    /**
     * Text like price, with the same need to parse before any arithmetic; a missing key gives
     * null, not an empty string.
     */
    @SerializedName("vat")
    @Expose
    private String vat;
    /**
     * Long holds whole values up to 2^63 - 1, but a fractional JSON number such as 1.5 fails
     * parsing rather than being rounded.
     */
    @SerializedName("uprate")
    @Expose
    private Long uprate;
    @SerializedName("downrate")
    @Expose
    private Long downrate;
    /**
     * This field and the amount fields after it hold raw Long numbers with no unit conversion in
     * this class; whatever unit the JSON uses is the unit the getters return.
     */
    @SerializedName("download_amount")
    @Expose
    private Long downloadAmount;
    @SerializedName("upload_amount")
    @Expose
    private Long uploadAmount;
    @SerializedName("traffic_amount")
    @Expose
    private Long trafficAmount;
    @SerializedName("uptime_amount")
    @Expose
    private Long uptimeAmount;
    /**
     * The four daily limit fields are stored independently; nothing here relates a daily limit to
     * its matching amount field or checks that one is smaller.
     */
    @SerializedName("daily_download_limit")
    @Expose
    private Long dailyDownloadLimit;
    @SerializedName("daily_upload_limit")
    @Expose
    private Long dailyUploadLimit;
    @SerializedName("daily_traffic_limit")
    @Expose
    private Long dailyTrafficLimit;
    @SerializedName("daily_uptime_limit")
    @Expose
    private Long dailyUptimeLimit;
    /**
     * A numeric code copied from JSON unchanged; this class maps it to no unit or enum, so any
     * reading of the code lives in the caller.
     */
    @SerializedName("daily_uptime_unit")
    @Expose
    private Long dailyUptimeUnit;
    @SerializedName("expiration_unit")
    @Expose
    private Long expirationUnit;
    @SerializedName("expiration_amount")
    @Expose
    private Long expirationAmount;
    @SerializedName("type")
    @Expose
    private Long type;
    @SerializedName("monthly")
    @Expose
    private Long monthly;
    @SerializedName("monthly_start_day")
    @Expose
    private Long monthlyStartDay;
    @SerializedName("burst_limit_dl")
    @Expose
    private Long burstLimitDl;
    @SerializedName("burst_limit_ul")
    @Expose
    private Long burstLimitUl;
    @SerializedName("burst_threshold_dl")
    @Expose
    private Long burstThresholdDl;
    @SerializedName("burst_threshold_ul")
    @Expose
    private Long burstThresholdUl;
    @SerializedName("burst_time_dl")
    @Expose
    private Long burstTimeDl;
    @SerializedName("burst_time_ul")
    @Expose
    private Long burstTimeUl;
    @SerializedName("available_in_ucp")
    @Expose
    private Long availableInUcp;
    @SerializedName("carry_over")
    @Expose
    private Long carryOver;
    /**
     * Typed Object, so Gson's default decoding picks the Java type from the JSON: null stays null,
     * a string becomes String, and a number becomes Double, so an id of 5 comes back as 5.0 and
     * casting it to Long throws ClassCastException.
     */
    @SerializedName("daily_next_profile_id")
    @Expose
    private Object dailyNextProfileId;
    @SerializedName("expired_next_profile_id")
    @Expose
    private Object expiredNextProfileId;
    @SerializedName("quota_next_profile_id")
    @Expose
    private Object quotaNextProfileId;
    @SerializedName("ignore_static_ip")
    @Expose
    private Long ignoreStaticIp;
    /**
     * Object like the next-profile ids, so a caller must test the runtime type before using the
     * value.
     */
    @SerializedName("mikrotik_addresslist")
    @Expose
    private Object mikrotikAddresslist;
    @SerializedName("mikrotik_queue_priority")
    @Expose
    private Long mikrotikQueuePriority;
    /**
     * Timestamp text is stored as written and never parsed here, so a malformed value passes
     * through without error.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Object while createdAt and updatedAt are String, so this value may be null, a String or
     * another decoded type and must not be cast blindly to String.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("limit_expiration")
    @Expose
    private Long limitExpiration;
    @SerializedName("limit_uptime")
    @Expose
    private Long limitUptime;
    @SerializedName("uptime_unit")
    @Expose
    private Long uptimeUnit;
    @SerializedName("limit_download")
    @Expose
    private Long limitDownload;
    @SerializedName("limit_upload")
    @Expose
    private Long limitUpload;
    @SerializedName("limit_traffic")
    @Expose
    private Long limitTraffic;
    /**
     * Decoded with the same Object rules; a JSON object here arrives as a Gson map type, not as a
     * model class.
     */
    @SerializedName("pool")
    @Expose
    private Object pool;
    /**
     * Held as Object while most other flags are Long, so a numeric 1 arrives as Double 1.0 and a
     * boolean as Boolean; a caller must check which it got.
     */
    @SerializedName("burst_enabled")
    @Expose
    private Object burstEnabled;
    @SerializedName("mikrotik_cir_download")
    @Expose
    private Object mikrotikCirDownload;
    @SerializedName("mikrotik_cir_upload")
    @Expose
    private Object mikrotikCirUpload;
    @SerializedName("quota_addition_date")
    @Expose
    private Long quotaAdditionDate;
    @SerializedName("available_ucp")
    @Expose
    private Long availableUcp;
    @SerializedName("monthly_charge_entire_month")
    @Expose
    private Long monthlyChargeEntireMonth;
    @SerializedName("created_by")
    @Expose
    private Object createdBy;
    @SerializedName("private")
    @Expose
    private Long _private;
    @SerializedName("allow_submanagers")
    @Expose
    private Long allowSubmanagers;
    @SerializedName("site_id")
    @Expose
    private Object siteId;
    @SerializedName("allowed_services")
    @Expose
    private Long allowedServices;
    @SerializedName("fixed_expiration_time")
    @Expose
    private Long fixedExpirationTime;
    @SerializedName("expiration_time")
    @Expose
    private Object expirationTime;
    @SerializedName("reset_daily_traffic")
    @Expose
    private Long resetDailyTraffic;
    @SerializedName("ippool_mode")
    @Expose
    private Long ippoolMode;
    @SerializedName("sas_ippool_id")
    @Expose
    private Object sasIppoolId;
    @SerializedName("reward_points_awarded")
    @Expose
    private Long rewardPointsAwarded;
    @SerializedName("reward_points_allow_activation")
    @Expose
    private Long rewardPointsAllowActivation;
    @SerializedName("reward_points_required")
    @Expose
    private Long rewardPointsRequired;
    @SerializedName("preserve_traffic_counters_expired")
    @Expose
    private Long preserveTrafficCountersExpired;
    @SerializedName("bandwidth_multiplier")
    @Expose
    private Long bandwidthMultiplier;
    @SerializedName("reset_expiration_on_activation")
    @Expose
    private Long resetExpirationOnActivation;
    @SerializedName("debitable")
    @Expose
    private Long debitable;
    /**
     * The explicit null matches the default; an absent key or JSON null leaves it null, so callers
     * must check before iterating, and elements are decoded with the Object rules (numbers as
     * Double).
     */
    @SerializedName("allowed_managers")
    @Expose
    private List<Object> allowedManagers = null;
    /**
     * Same decoding and null handling as allowedManagers.
     */
    @SerializedName("extension_allowed_profiles")
    @Expose
    private List<Object> extensionAllowedProfiles = null;

    /**
     * This and every accessor below return or store the field directly, with no validation,
     * defaulting or conversion.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getEnabled() {
        return enabled;
    }

    public void setEnabled(Long enabled) {
        this.enabled = enabled;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public Long getUprate() {
        return uprate;
    }

    public void setUprate(Long uprate) {
        this.uprate = uprate;
    }

    public Long getDownrate() {
        return downrate;
    }

    public void setDownrate(Long downrate) {
        this.downrate = downrate;
    }

    public Long getDownloadAmount() {
        return downloadAmount;
    }

    public void setDownloadAmount(Long downloadAmount) {
        this.downloadAmount = downloadAmount;
    }

    public Long getUploadAmount() {
        return uploadAmount;
    }

    public void setUploadAmount(Long uploadAmount) {
        this.uploadAmount = uploadAmount;
    }

    public Long getTrafficAmount() {
        return trafficAmount;
    }

    public void setTrafficAmount(Long trafficAmount) {
        this.trafficAmount = trafficAmount;
    }

    public Long getUptimeAmount() {
        return uptimeAmount;
    }

    public void setUptimeAmount(Long uptimeAmount) {
        this.uptimeAmount = uptimeAmount;
    }

    public Long getDailyDownloadLimit() {
        return dailyDownloadLimit;
    }

    public void setDailyDownloadLimit(Long dailyDownloadLimit) {
        this.dailyDownloadLimit = dailyDownloadLimit;
    }

    public Long getDailyUploadLimit() {
        return dailyUploadLimit;
    }

    public void setDailyUploadLimit(Long dailyUploadLimit) {
        this.dailyUploadLimit = dailyUploadLimit;
    }

    public Long getDailyTrafficLimit() {
        return dailyTrafficLimit;
    }

    public void setDailyTrafficLimit(Long dailyTrafficLimit) {
        this.dailyTrafficLimit = dailyTrafficLimit;
    }

    public Long getDailyUptimeLimit() {
        return dailyUptimeLimit;
    }

    public void setDailyUptimeLimit(Long dailyUptimeLimit) {
        this.dailyUptimeLimit = dailyUptimeLimit;
    }

    public Long getDailyUptimeUnit() {
        return dailyUptimeUnit;
    }

    public void setDailyUptimeUnit(Long dailyUptimeUnit) {
        this.dailyUptimeUnit = dailyUptimeUnit;
    }

    public Long getExpirationUnit() {
        return expirationUnit;
    }

    public void setExpirationUnit(Long expirationUnit) {
        this.expirationUnit = expirationUnit;
    }

    public Long getExpirationAmount() {
        return expirationAmount;
    }

    public void setExpirationAmount(Long expirationAmount) {
        this.expirationAmount = expirationAmount;
    }

    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getMonthly() {
        return monthly;
    }

    public void setMonthly(Long monthly) {
        this.monthly = monthly;
    }

    public Long getMonthlyStartDay() {
        return monthlyStartDay;
    }

    public void setMonthlyStartDay(Long monthlyStartDay) {
        this.monthlyStartDay = monthlyStartDay;
    }

    public Long getBurstLimitDl() {
        return burstLimitDl;
    }

    public void setBurstLimitDl(Long burstLimitDl) {
        this.burstLimitDl = burstLimitDl;
    }

    public Long getBurstLimitUl() {
        return burstLimitUl;
    }

    public void setBurstLimitUl(Long burstLimitUl) {
        this.burstLimitUl = burstLimitUl;
    }

    public Long getBurstThresholdDl() {
        return burstThresholdDl;
    }

    public void setBurstThresholdDl(Long burstThresholdDl) {
        this.burstThresholdDl = burstThresholdDl;
    }

    public Long getBurstThresholdUl() {
        return burstThresholdUl;
    }

    public void setBurstThresholdUl(Long burstThresholdUl) {
        this.burstThresholdUl = burstThresholdUl;
    }

    public Long getBurstTimeDl() {
        return burstTimeDl;
    }

    public void setBurstTimeDl(Long burstTimeDl) {
        this.burstTimeDl = burstTimeDl;
    }

    public Long getBurstTimeUl() {
        return burstTimeUl;
    }

    public void setBurstTimeUl(Long burstTimeUl) {
        this.burstTimeUl = burstTimeUl;
    }

    public Long getAvailableInUcp() {
        return availableInUcp;
    }

    public void setAvailableInUcp(Long availableInUcp) {
        this.availableInUcp = availableInUcp;
    }

    public Long getCarryOver() {
        return carryOver;
    }

    public void setCarryOver(Long carryOver) {
        this.carryOver = carryOver;
    }

    /**
     * Returns the decoded value as is; check with instanceof, for example Number and then
     * longValue(), rather than casting straight to Long.
     */
    public Object getDailyNextProfileId() {
        return dailyNextProfileId;
    }

    public void setDailyNextProfileId(Object dailyNextProfileId) {
        this.dailyNextProfileId = dailyNextProfileId;
    }

    public Object getExpiredNextProfileId() {
        return expiredNextProfileId;
    }

    public void setExpiredNextProfileId(Object expiredNextProfileId) {
        this.expiredNextProfileId = expiredNextProfileId;
    }

    public Object getQuotaNextProfileId() {
        return quotaNextProfileId;
    }

    public void setQuotaNextProfileId(Object quotaNextProfileId) {
        this.quotaNextProfileId = quotaNextProfileId;
    }

    public Long getIgnoreStaticIp() {
        return ignoreStaticIp;
    }

    public void setIgnoreStaticIp(Long ignoreStaticIp) {
        this.ignoreStaticIp = ignoreStaticIp;
    }

    public Object getMikrotikAddresslist() {
        return mikrotikAddresslist;
    }

    public void setMikrotikAddresslist(Object mikrotikAddresslist) {
        this.mikrotikAddresslist = mikrotikAddresslist;
    }

    public Long getMikrotikQueuePriority() {
        return mikrotikQueuePriority;
    }

    public void setMikrotikQueuePriority(Long mikrotikQueuePriority) {
        this.mikrotikQueuePriority = mikrotikQueuePriority;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Long getLimitExpiration() {
        return limitExpiration;
    }

    public void setLimitExpiration(Long limitExpiration) {
        this.limitExpiration = limitExpiration;
    }

    public Long getLimitUptime() {
        return limitUptime;
    }

    public void setLimitUptime(Long limitUptime) {
        this.limitUptime = limitUptime;
    }

    public Long getUptimeUnit() {
        return uptimeUnit;
    }

    public void setUptimeUnit(Long uptimeUnit) {
        this.uptimeUnit = uptimeUnit;
    }

    public Long getLimitDownload() {
        return limitDownload;
    }

    public void setLimitDownload(Long limitDownload) {
        this.limitDownload = limitDownload;
    }

    public Long getLimitUpload() {
        return limitUpload;
    }

    public void setLimitUpload(Long limitUpload) {
        this.limitUpload = limitUpload;
    }

    public Long getLimitTraffic() {
        return limitTraffic;
    }

    public void setLimitTraffic(Long limitTraffic) {
        this.limitTraffic = limitTraffic;
    }

    public Object getPool() {
        return pool;
    }

    public void setPool(Object pool) {
        this.pool = pool;
    }

    public Object getBurstEnabled() {
        return burstEnabled;
    }

    public void setBurstEnabled(Object burstEnabled) {
        this.burstEnabled = burstEnabled;
    }

    public Object getMikrotikCirDownload() {
        return mikrotikCirDownload;
    }

    public void setMikrotikCirDownload(Object mikrotikCirDownload) {
        this.mikrotikCirDownload = mikrotikCirDownload;
    }

    public Object getMikrotikCirUpload() {
        return mikrotikCirUpload;
    }

    public void setMikrotikCirUpload(Object mikrotikCirUpload) {
        this.mikrotikCirUpload = mikrotikCirUpload;
    }

    public Long getQuotaAdditionDate() {
        return quotaAdditionDate;
    }

    public void setQuotaAdditionDate(Long quotaAdditionDate) {
        this.quotaAdditionDate = quotaAdditionDate;
    }

    public Long getAvailableUcp() {
        return availableUcp;
    }

    public void setAvailableUcp(Long availableUcp) {
        this.availableUcp = availableUcp;
    }

    public Long getMonthlyChargeEntireMonth() {
        return monthlyChargeEntireMonth;
    }

    public void setMonthlyChargeEntireMonth(Long monthlyChargeEntireMonth) {
        this.monthlyChargeEntireMonth = monthlyChargeEntireMonth;
    }

    public Object getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Object createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * Named after the JSON key, because the field itself has to carry the underscore.
     */
    public Long getPrivate() {
        return _private;
    }

    public void setPrivate(Long _private) {
        this._private = _private;
    }

    public Long getAllowSubmanagers() {
        return allowSubmanagers;
    }

    public void setAllowSubmanagers(Long allowSubmanagers) {
        this.allowSubmanagers = allowSubmanagers;
    }

    public Object getSiteId() {
        return siteId;
    }

    public void setSiteId(Object siteId) {
        this.siteId = siteId;
    }

    public Long getAllowedServices() {
        return allowedServices;
    }

    public void setAllowedServices(Long allowedServices) {
        this.allowedServices = allowedServices;
    }

    public Long getFixedExpirationTime() {
        return fixedExpirationTime;
    }

    public void setFixedExpirationTime(Long fixedExpirationTime) {
        this.fixedExpirationTime = fixedExpirationTime;
    }

    public Object getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(Object expirationTime) {
        this.expirationTime = expirationTime;
    }

    public Long getResetDailyTraffic() {
        return resetDailyTraffic;
    }

    public void setResetDailyTraffic(Long resetDailyTraffic) {
        this.resetDailyTraffic = resetDailyTraffic;
    }

    public Long getIppoolMode() {
        return ippoolMode;
    }

    public void setIppoolMode(Long ippoolMode) {
        this.ippoolMode = ippoolMode;
    }

    public Object getSasIppoolId() {
        return sasIppoolId;
    }

    public void setSasIppoolId(Object sasIppoolId) {
        this.sasIppoolId = sasIppoolId;
    }

    public Long getRewardPointsAwarded() {
        return rewardPointsAwarded;
    }

    public void setRewardPointsAwarded(Long rewardPointsAwarded) {
        this.rewardPointsAwarded = rewardPointsAwarded;
    }

    public Long getRewardPointsAllowActivation() {
        return rewardPointsAllowActivation;
    }

    public void setRewardPointsAllowActivation(Long rewardPointsAllowActivation) {
        this.rewardPointsAllowActivation = rewardPointsAllowActivation;
    }

    public Long getRewardPointsRequired() {
        return rewardPointsRequired;
    }

    public void setRewardPointsRequired(Long rewardPointsRequired) {
        this.rewardPointsRequired = rewardPointsRequired;
    }

    public Long getPreserveTrafficCountersExpired() {
        return preserveTrafficCountersExpired;
    }

    public void setPreserveTrafficCountersExpired(Long preserveTrafficCountersExpired) {
        this.preserveTrafficCountersExpired = preserveTrafficCountersExpired;
    }

    public Long getBandwidthMultiplier() {
        return bandwidthMultiplier;
    }

    public void setBandwidthMultiplier(Long bandwidthMultiplier) {
        this.bandwidthMultiplier = bandwidthMultiplier;
    }

    public Long getResetExpirationOnActivation() {
        return resetExpirationOnActivation;
    }

    public void setResetExpirationOnActivation(Long resetExpirationOnActivation) {
        this.resetExpirationOnActivation = resetExpirationOnActivation;
    }

    public Long getDebitable() {
        return debitable;
    }

    public void setDebitable(Long debitable) {
        this.debitable = debitable;
    }

    /**
     * Returns the held list itself, not a copy, so adding to or removing from it changes this
     * object.
     */
    public List<Object> getAllowedManagers() {
        return allowedManagers;
    }

    /**
     * Stores the given reference as is, so later changes by the caller show through this object,
     * and null is accepted.
     */
    public void setAllowedManagers(List<Object> allowedManagers) {
        this.allowedManagers = allowedManagers;
    }

    public List<Object> getExtensionAllowedProfiles() {
        return extensionAllowedProfiles;
    }

    public void setExtensionAllowedProfiles(List<Object> extensionAllowedProfiles) {
        this.extensionAllowedProfiles = extensionAllowedProfiles;
    }
}
