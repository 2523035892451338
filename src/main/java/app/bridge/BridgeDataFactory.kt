/*
 * Builds the three objects the web bridge hands to H5 pages: app identity, device data and the
 * current user's account info. Each factory call reads fresh values at call time from AppContext,
 * DeviceInfoProvider, DeviceExtraProvider and the services resolved through ServiceLocator, and
 * nothing is cached between calls. A ServiceLocator lookup throws MServiceException when a route
 * is not registered, so a missing account or statistics module makes these calls throw instead of
 * returning partial data.
 */
package app.bridge

import app.device.ServiceLocator
import app.util.AppContext
import app.util.DeviceExtraProvider
import app.util.DeviceInfoProvider
import com.lib.main_service.IMainService
import com.lib.webbridge.data.BAppInfo
import com.lib.webbridge.data.BDeviceData
import com.lib.webbridge.data.BUpgradeVip
import com.lib.webbridge.data.BUserInfo

object BridgeDataFactory {
    @JvmStatic
    fun createAppInfo(): BAppInfo {
        // Arguments are positional and must stay in BAppInfo constructor order; the last one is
        // the environment reported by IMainService.
        return BAppInfo(
                AppContext.getAppId(),
                AppContext.getChannel(),
                AppContext.getVersionCode(),
                AppContext.getVersionName(),
                AppContext.getPackageName(),
                IMainService.opt().optEnv()
        )
    }

    @JvmStatic
    fun createDeviceData(): BDeviceData {
        // Each getStatisticsService() call below goes through ServiceLocator.navigate again, and
        // the values are passed positionally in BDeviceData constructor order.
        return BDeviceData(
                DeviceInfoProvider.getOsVersion(),
                DeviceInfoProvider.getSdkVersion(),
                DeviceInfoProvider.getLocale(),
                DeviceInfoProvider.getCpuAbi(),

                ServiceLocator.getStatisticsService().getImei(),
                ServiceLocator.getStatisticsService().getMac(),
                ServiceLocator.getStatisticsService().getImsi(),
                ServiceLocator.getStatisticsService().getAndroidId(),
                ServiceLocator.getStatisticsService().getResolution(),
                ServiceLocator.getStatisticsService().get50Uuid(),
                ServiceLocator.getStatisticsService().get50Uid(),
                ServiceLocator.getStatisticsService().getOaid(),
                ServiceLocator.getStatisticsService().getIccid(),
                ServiceLocator.getStatisticsService().getBrand(),
                ServiceLocator.getStatisticsService().getModel(),
                DeviceInfoProvider.getFingerprint(),
                DeviceExtraProvider.getExtraData(),
        )
    }

    @JvmStatic
    fun createUserInfo(): BUserInfo {
        // The fourth argument is always null, and getUpgradeVip() is wrapped in BUpgradeVip before
        // being passed; the order must match the BUserInfo constructor.
        return BUserInfo(
                ServiceLocator.getAccountService().getDeviceUid(),
                ServiceLocator.getAccountService().getUserNo(),
                ServiceLocator.getAccountService().getPhone(),
                null,
                ServiceLocator.getAccountService().getPassId(),
                ServiceLocator.getAccountService().getAvatar(),
                ServiceLocator.getAccountService().getNickName(),
                ServiceLocator.getAccountService().getVipPlan(),
                ServiceLocator.getAccountService().getVipStatus(),
                ServiceLocator.getAccountService().getVipStartDate(),
                ServiceLocator.getAccountService().getVipEndDate(),
                ServiceLocator.getAccountService().getTicket(),
                BUpgradeVip(ServiceLocator.getAccountService().getUpgradeVip()),
        )
    }
}
