(function () {
    var bridge = window.mbrowser;
    if (!bridge || window.__mbFanyiNodes) return;
    var skip = {SCRIPT: 1, STYLE: 1, NOSCRIPT: 1, TEXTAREA: 1};
    var nodes = [], texts = [];
    var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
    for (var n = walker.nextNode(); n; n = walker.nextNode()) {
        var text = n.nodeValue.trim();
        if (text && !skip[n.parentNode.nodeName]) {
            nodes.push(n);
            texts.push(text);
        }
    }
    if (!texts.length) return;
    window.__mbFanyiNodes = nodes;
    window.__mbFanyiDone = function (result) {
        for (var i = 0; i < nodes.length && i < result.length; i++) {
            if (result[i]) nodes[i].nodeValue = result[i];
        }
        window.__mbFanyiNodes = null;
    };
    bridge.bingTranslateAsync(JSON.stringify(texts), 'auto-detect', 'zh-Hans', '__mbFanyiDone');
})();
