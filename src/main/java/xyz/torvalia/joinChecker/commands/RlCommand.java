package xyz.torvalia.joinChecker.commands;

import xyz.torvalia.tomeito_api.subcommand.SubCommand;

/**
 * /jr reload under its short name.
 */
@SubCommand(
        name = "rl",
        usage = "/jr rl",
        description = "設定を再読み込みし、データベースに再接続します。"
)
public class RlCommand extends ReloadCommand {
}
