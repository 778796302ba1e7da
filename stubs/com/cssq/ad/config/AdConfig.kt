// Stand-in for the ad SDK's config (an ad service, not rebuilt here): the values the init flow sets.
package com.cssq.ad.config

class AdConfig {
    var channel = ""
    var black = false
    var ascribeUser = false
    var compliant = false
    var compliantAdInit = false
    var oaid = ""
    var model = ""
    var deviceStartTime = ""
    var ua = ""
    var businessId = ""
}
