// Runs in each plugin's context before the plugin's script, after ZPAPI has set the DalreTra global.
// A blob is the object that ZPAPI hands out for binary data: it answers _getId, _getType and _getBytes.
DalreTra._isBlob = function (value) {
    return value !== null && typeof value === "object" && typeof value._getType === "function" && typeof value._getBytes === "function";
};
