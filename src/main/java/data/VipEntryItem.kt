package data

/**
 * 工具页顶部的开通会员入口条目
 */
class VipEntryItem : ViewTypeItem()
