// The note editor's script. WEditorFragment injects it into the note's page once the page has
// loaded, then calls mx_editor.init(). The toolbar calls mx_editor.execCommand(name[, value]);
// the script reports back through the HtmlEditor bridge: updateButtonStatus(states, caret) with
// the formats active at the caret, and showIME(show) when the text is tapped.
var mx_editor = {
    STATES: ['bold', 'italic', 'underline', 'strikeThrough', 'insertOrderedList', 'insertUnorderedList',
        'justifyLeft', 'justifyCenter', 'justifyRight', 'justifyFull'],

    init: function () {
        var body = document.body;
        if (!body) {
            return;
        }
        body.setAttribute('contenteditable', 'true');
        if (!mx_editor.ready) {
            mx_editor.ready = true;
            body.addEventListener('keyup', mx_editor.reportState);
            body.addEventListener('mouseup', mx_editor.reportState);
            body.addEventListener('input', mx_editor.reportState);
            body.addEventListener('touchend', function () {
                window.HtmlEditor.showIME(true);
            });
        }
        mx_editor.reportState();
    },

    // h1 and h2 make (or undo) a heading of the paragraph; every other name is the browser's
    // editing command of that name, with its value (a colour, the HTML to insert).
    execCommand: function (name, value) {
        if (name === 'h1' || name === 'h2') {
            var current = String(document.queryCommandValue('formatBlock')).toLowerCase();
            document.execCommand('formatBlock', false, current === name ? '<p>' : '<' + name + '>');
        } else {
            document.execCommand(name, false, value === undefined ? null : value);
        }
        window.HtmlEditor.showIME(false);
        mx_editor.reportState();
    },

    // The active formats, comma separated, and the caret's offset in the note's text.
    reportState: function () {
        var states = [];
        for (var i = 0; i < mx_editor.STATES.length; i++) {
            if (document.queryCommandState(mx_editor.STATES[i])) {
                states.push(mx_editor.STATES[i]);
            }
        }
        var block = String(document.queryCommandValue('formatBlock')).toLowerCase();
        if (block === 'h1' || block === 'h2') {
            states.push(block);
        }
        window.HtmlEditor.updateButtonStatus(states.join(','), mx_editor.caret());
    },

    caret: function () {
        var selection = window.getSelection();
        if (!selection || selection.rangeCount === 0) {
            return 0;
        }
        var range = selection.getRangeAt(0).cloneRange();
        range.selectNodeContents(document.body);
        range.setEnd(selection.getRangeAt(0).endContainer, selection.getRangeAt(0).endOffset);
        return range.toString().length;
    }
};
