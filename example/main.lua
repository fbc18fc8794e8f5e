local firebase = require "plugin.firebaseAnalytics"

print(firebase.init())
firebase.LogEvent("level_up", { hero = "knight", level = 3, hard = true })
firebase.SetUserProperties("class", "mage")
firebase.LogScreen("menu")
firebase.LogError("out of gold")
firebase.SetDebugMode(true)
print(pcall(firebase.testForcedCrash))
