package app.rpc;

import messaging.Feature;

import java.util.ArrayList;
import java.util.List;

class PrependListOnSuccess implements Messages.ValueCallback2<List<String>> {
    final ArrayList list;
    final Feature.Reply reply;

    PrependListOnSuccess(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.ValueCallback2
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.ValueCallback2
    public void success(List<String> list) {
        // The whole string list is added as one element at index 0, not spread out, so [a] becomes
        // [strings, a].
        this.list.add(0, list);
        this.reply.reply(this.list);
    }
}
